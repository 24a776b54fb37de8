/*
 * Converts trace descriptions between XML and the native trace layer. buildTraceXml and
 * toXmlString write a single element with six attributes. parseTraceInfo, openTraceSource and
 * readTraceFile read a trace element back and require its file, gather, header, id and survey
 * attributes; the last two also open the survey through EchosNativeLoader and find the file record
 * whose trace id matches. bindHeaderOffsets and fillEnsemble copy header values and samples from a
 * gather into an Ensemble according to an EchosTraceMapping, and selectTraces reads traces by id
 * from a trace file. Every tag, attribute name and error message comes from fixed slots of the
 * STRINGS table filled once by the static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.Echos.EchosTraceMapping;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * {@code XtTraceXml} provides helpers for trace-level XML mappings.
 * 
 */
public class XtTraceXml {
  // =========================================================
  // Constants - Data members
  // =========================================================
  static {
      // Decodes the string table.
      String[] decoded = new String[50];
      // The table has 50 slots; each decoded piece goes into the next slot in the order it is
      // read, and the constants below pick fixed positions out of it.
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first piece's length is set up front; every later length is read from the character
      // that follows the previous piece.
      char partLength = 27;
      int position = -1;
      int key = 47;
      boolean secondBlock = false;
      if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
      while (true) {
          position++;
          // position is advanced past the length character before each read, which is why it
          // starts at -1 for the first piece.
          char[] chars = data.substring(position, position + partLength).toCharArray();
          for (int index = 0; index < chars.length; index++) {
              // Each character is XORed with the block key combined with one of seven mask values
              // chosen by its index modulo 7, so the mask repeats every seven characters.
              chars[index] = (char) (chars[index] ^
                      (key ^
                      (index % 7 == 0 ? 34 :
                          index % 7 == 1 ? 124 :
                              index % 7 == 2 ? 122 :
                                  index % 7 == 3 ? 37 :
                                      index % 7 == 4 ? 14 :
                                          index % 7 == 5 ? 59 :
                                              81)));
          }
          // Interning lets equal table entries share one instance.
          decoded[count++] = new String(chars).intern();
          // If data remains after this piece, the character at the new position gives the length
          // of the next piece.
          if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              continue;
          }
          // When the first block is used up, the same loop continues over a second block with its
          // own key and a first length of 3; running out of the second block ends decoding.
          if (secondBlock) {
              break;
          }
          data = "";
          dataLength = data.length();
          partLength = 3;
          position = -1;
          key = 120;
          secondBlock = true;
      }
      // Trace keys.
      STRINGS = decoded;
      // The public keys are fixed slots of the table, so reordering the table would change which
      // text each key holds.
      ATTR_SAMPLE = decoded[14];
      ATTR_SURVEY = decoded[28];
      ATTR_GATHER = decoded[13];
      ATTR_HEADER = decoded[17];
      ATTR_DATE = decoded[6];
      ATTR_FILE = decoded[16];
      TAG_TRACE = decoded[5];
  }

  // Trace keys.
  public static final String TAG_TRACE;
  /**
   * Blank finals assigned only in the static initializer above, so the compiler enforces exactly
   * one assignment each.
   */
  public static final String ATTR_SAMPLE;
  public static final String ATTR_SURVEY;
  public static final String ATTR_GATHER;
  public static final String ATTR_HEADER;
  public static final String ATTR_DATE;
  public static final String ATTR_FILE;

  // =========================================================
  // Public methods
  // =========================================================
  public static String toXmlString(XtParadigmFileRec fileRec, String survey, String gather, int sampleInterval) throws Exception {
    try {
      // Only the trace id, file name and sample coordinate come from the record; survey, gather
      // and interval are passed through from the caller as given.
      long traceId = fileRec.getTraceId();
      String file = fileRec.getFileName();
      int sampleCoord = fileRec.getSampleCoord();
      String xml = buildTraceXml(traceId, file, survey, gather, sampleCoord, sampleInterval);
      return xml;
    }
    catch (Exception e) {
      // The failure is recorded and then rethrown unchanged, so callers still see the original
      // exception.
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Builds a trace XML string.
   * @param traceId trace identifier.
   * @param file file base name.
   * @param survey survey base name.
   * @param gather gather base name.
   * @param sampleCoord starting sample coordinate.
   * @param sampleInterval sample interval.
   * @return XML string.
   * @throws Exception if XML creation fails.
   */
  public static String buildTraceXml(long traceId, String file, String survey, String gather, int sampleCoord, int sampleInterval) throws Exception {
    try {
      // A fresh document is built per call, and the root element is its only node, so the output
      // is one element carrying six attributes.
      Document document = Tools_XML.createDocument();
      String[] names = STRINGS;
      Element root = document.createElement(names[15]);
      document.appendChild(root);
      root.setAttribute(names[4], survey);
      root.setAttribute(names[19], gather);
      // Numbers are written in decimal by Long.toString and Integer.toString; for example, a trace
      // id of 42 becomes the text 42.
      root.setAttribute(names[40], Long.toString(traceId));
      root.setAttribute(names[23], file);
      root.setAttribute(names[35], Integer.toString(sampleInterval));
      root.setAttribute(names[26], Integer.toString(sampleCoord));
      return Tools_XML.writeDocumentToString(document);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Parses trace info from XML.
   * @param traceXml XML string.
   * @return trace info with defaults if parsing fails.
   */
  public static XtTraceInfo parseTraceInfo(String traceXml) {
    // The session array is fetched once; a null array makes the child scan below stop early.
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    // Created before parsing so a failure still returns an instance; its fields are assigned only
    // after every attribute has parsed, so any failure leaves all of them at XtTraceInfo's
    // defaults.
    XtTraceInfo result = new XtTraceInfo();
    try {
      Document document = Tools_XML.readDocumentFromString(traceXml);
      Element traceElement = null;
      // Only the document's direct children are scanned, so the trace element has to be the root;
      // the loop does not stop on a match, so if several children matched, the last one would win.
      findTrace: {
        if (document.hasChildNodes()) {
          NodeList children = document.getChildNodes();
          int childCount = children.getLength(), childIndex = 0;
          while (childIndex < childCount) {
            Node child = children.item(childIndex);
            try {
              if (sessions == null) {
                break findTrace;
              }
              if ((child instanceof Element)) {
                Element element = (Element)child;
                if (element.getNodeName().equals(STRINGS[5])) {
                  traceElement = element;
                }
              }
              childIndex++;
            }
            catch (Exception e) {
              throw wrapException(e);
            }
          }
        }
        // A missing trace element becomes an exception, which the catch at the end records.
        if (traceElement == null) {
          throw new Exception(STRINGS[3]);
        }
      }
      String file = "";
      String gather = "";
      String headerText = "";
      String sampleText = "";
      String traceIdText = "";
      String survey = "";
      int sample = -1, header = 0;
      long traceId = 0;
      String[] names = STRINGS;
      // File, gather, header, trace id and survey are required, and each missing one throws its
      // own message; the sample attribute is optional and leaves sample at -1 when absent.
      if (traceElement.hasAttribute(names[16]) && sessions != null) {
        file = traceElement.getAttribute(names[16]);
      } else {
        throw new Exception(STRINGS[20]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[13])) {
        gather = traceElement.getAttribute(names[13]);
      } else {
        throw new Exception(STRINGS[29]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[17])) {
        headerText = traceElement.getAttribute(names[17]);
      } else {
        throw new Exception(STRINGS[43]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[14])) {
        sampleText = traceElement.getAttribute(names[14]);
        // Integer.parseInt throws NumberFormatException on text such as 12.5 or an empty value,
        // which ends parsing here.
        sample = Integer.parseInt(sampleText);
      }
      names = STRINGS;
      // The trace id is read from the attribute keyed by ATTR_DATE.
      if (traceElement.hasAttribute(names[6])) {
        traceIdText = traceElement.getAttribute(names[6]);
      } else {
        throw new Exception(STRINGS[43]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[28])) {
        survey = traceElement.getAttribute(names[28]);
      } else {
        throw new Exception(STRINGS[34]);
      }
      // Header and trace id text are converted only after every required attribute is found, so a
      // missing attribute is reported before a malformed number.
      traceId = Long.parseLong(traceIdText);
      header = Integer.parseInt(headerText);
      result.gatherName = gather;
      result.fileName = file;
      result.surveyName = survey;
      result.headerIndex = header;
      result.traceId = traceId;
      result.sampleIndex = sample;
      return result;
    }
    catch (Exception e) {
      // Errors are recorded but not rethrown; the caller gets the untouched result and can only
      // tell failure from its default field values.
      ExceptionMonitor.add(e);
    }
    return result;
  }

  /**
   * Opens a trace source from XML using the supplied mapping.
   * @param traceXml XML string with trace tag/attributes.
   * @param mapping trace mapping.
   * @return trace source.
   * @throws Exception if parsing or opening fails.
   */
  public static EchosTraceSource openTraceSource(String traceXml, EchosTraceMapping mapping) throws Exception {
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    try {
      EchosTraceSource result = null;
      // Reads the same attributes as parseTraceInfo, with the sample read later, but rethrows
      // failures instead of returning defaults.
      Document document = Tools_XML.readDocumentFromString(traceXml);
      Element traceElement = null;
      findTrace: {
        if (document.hasChildNodes()) {
          NodeList children = document.getChildNodes();
          int childCount = children.getLength(), childIndex = 0;
          while (childIndex < childCount) {
            Node child = children.item(childIndex);
            try {
              if (sessions == null) {
                break findTrace;
              }
              if ((child instanceof Element)) {
                Element element = (Element)child;
                if (element.getNodeName().equals(STRINGS[5])) {
                  traceElement = element;
                }
              }
              childIndex++;
            }
            catch (Exception e) {
              throw wrapException(e);
            }
          }
        }
        if (traceElement == null) {
          throw new Exception(STRINGS[3]);
        }
      }
      String file = "";
      String gather = "";
      String headerText = "";
      String traceIdText = "";
      String sampleText = "";
      String survey = "";
      int sample = -1, header = 0;
      long traceId = 0;
      String[] names = STRINGS;
      if (traceElement.hasAttribute(names[16]) && sessions != null) {
        file = traceElement.getAttribute(names[16]);
      } else {
        throw new Exception(STRINGS[20]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[13])) {
        gather = traceElement.getAttribute(names[13]);
      } else {
        throw new Exception(STRINGS[29]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[17])) {
        headerText = traceElement.getAttribute(names[17]);
      } else {
        throw new Exception(STRINGS[43]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[6])) {
        traceIdText = traceElement.getAttribute(names[6]);
      } else {
        throw new Exception(STRINGS[43]);
      }
      names = STRINGS;
      // sample stays -1 when the attribute is absent and is passed to the trace source unchanged.
      if (traceElement.hasAttribute(names[14])) {
        sampleText = traceElement.getAttribute(names[14]);
        sample = Integer.parseInt(sampleText);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[28])) {
        survey = traceElement.getAttribute(names[28]);
      } else {
        throw new Exception(STRINGS[34]);
      }
      traceId = Long.parseLong(traceIdText);
      header = Integer.parseInt(headerText);
      XtParadigmSurvey paradigmSurvey = null;
      // The native layer has to be initialized before a survey can be opened, and initialize is
      // called on every open.
      boolean initialized = EchosNativeLoader.initialize();
      if (!initialized) {
        Exception initError = EchosNativeLoader.getInitError();
        boolean libraryLoaded = EchosNativeLoader.isLibraryLoaded();
        boolean ready = EchosNativeLoader.isReady();
        // Message precedence: the general text is replaced when the library is not loaded, and
        // that is replaced in turn when the loader is not ready, so a loader that is neither
        // loaded nor ready reports the not-ready text.
        String message = STRINGS[44];
        if (!libraryLoaded) {
          message = STRINGS[0];
        }
        if (!ready) {
          message = STRINGS[30];
        }
        String detail = "";
        // The init error's message follows a separator; with no init error, nothing follows the
        // separator.
        if (initError != null) {
          detail = initError.getMessage();
        }
        message = message + STRINGS[42] + detail;
        throw new Exception(message);
      }
      // The survey is opened from gather, file and header; the survey attribute is not used here
      // and only travels on to the trace source.
      paradigmSurvey = EchosNativeLoader.openSurvey(gather, file, header);
      if (paradigmSurvey == null) {
        throw new Exception(STRINGS[25] + gather + "" + file);
      }
      XtParadigmFileRec fileRec = null;
      XtParadigmFileRecList fileRecs = paradigmSurvey.getFileRecList();
      int fileRecCount = fileRecs.size();
      // Linear search for the first record whose trace id equals the requested one; for example,
      // records with ids 3, 7, 7 and a requested id of 7 select the second record.
      for (int fileRecIndex = 0; fileRecIndex < fileRecCount; fileRecIndex++) {
        XtParadigmFileRec candidate = fileRecs.get(fileRecIndex);
        long candidateId = candidate.getTraceId();
        candidate.getFileName();
        if (candidateId == traceId) {
          fileRec = candidate;
          break;
        }
      }
      // No match means the id is not in this survey; the message carries the id, gather and file.
      if (fileRec == null) {
        String traceIdString = Long.toString(traceId);
        names = STRINGS;
        throw new Exception(names[10] + traceIdString + names[12] + gather + "" + file);
      }
      XtParadigmTraceFile traceFile = new XtParadigmTraceFile(fileRec);
      // The source is built from the mapping, the wrapped record and all parsed values, including
      // the optional sample index.
      result = new EchosTraceSource(mapping, traceFile, gather, file, survey, traceId, header, sample);
      return result;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Opens an XtParadigmTraceFile from XML.
   * @param traceXml XML string.
   * @return trace file wrapper.
   * @throws Exception if parsing or opening fails.
   */
  public static XtParadigmTraceFile readTraceFile(String traceXml) throws Exception {
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    try {
      Document document = Tools_XML.readDocumentFromString(traceXml);
      String[] names = STRINGS;
      // Unlike the two parsers above, getElementsByTagName searches the whole tree and takes the
      // first match in document order, so the trace element need not be the root.
      Element traceElement = (Element) document.getElementsByTagName(names[5]).item(0);
      // item(0) gives null when no element has the tag, and that is turned into an exception here.
      if (traceElement == null) {
        throw new Exception(names[24]);
      }
      String file = "";
      String gather = "";
      String headerText = "";
      String traceIdText = "";
      String survey = "";
      int header = 0;
      long traceId = 0;
      names = STRINGS;
      // Requires the same five attributes as openTraceSource but never reads the sample attribute,
      // and uses its own set of error messages.
      if (traceElement.hasAttribute(names[16]) && sessions != null) {
        file = traceElement.getAttribute(names[16]);
      } else {
        throw new Exception(names[18]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[13])) {
        gather = traceElement.getAttribute(names[13]);
      } else {
        throw new Exception(names[7]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[17])) {
        headerText = traceElement.getAttribute(names[17]);
      } else {
        throw new Exception(names[41]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[6])) {
        traceIdText = traceElement.getAttribute(names[6]);
      } else {
        throw new Exception(names[43]);
      }
      names = STRINGS;
      if (traceElement.hasAttribute(names[28])) {
        survey = traceElement.getAttribute(names[28]);
      } else {
        throw new Exception(names[36]);
      }
      traceId = Long.parseLong(traceIdText);
      header = Integer.parseInt(headerText);
      XtParadigmSurvey paradigmSurvey = null;
      // Native initialization and message precedence mirror openTraceSource, using different
      // message slots.
      boolean initialized = EchosNativeLoader.initialize();
      if (!initialized) {
        Exception initError = EchosNativeLoader.getInitError();
        boolean libraryLoaded = EchosNativeLoader.isLibraryLoaded();
        boolean ready = EchosNativeLoader.isReady();
        String message = STRINGS[45];
        if (!libraryLoaded) {
          message = STRINGS[1];
        }
        if (!ready) {
          message = STRINGS[38];
        }
        String detail = "";
        if (initError != null) {
          detail = initError.getMessage();
        }
        message = message + STRINGS[48] + detail;
        throw new Exception(message);
      }
      // Opens the survey and takes the first record with a matching trace id, as openTraceSource
      // does, but returns only the trace file wrapper.
      paradigmSurvey = EchosNativeLoader.openSurvey(gather, file, header);
      if (paradigmSurvey == null) {
        throw new Exception(STRINGS[9] + gather + "" + file);
      }
      XtParadigmFileRec fileRec = null;
      XtParadigmFileRecList fileRecs = paradigmSurvey.getFileRecList();
      int fileRecCount = fileRecs.size();
      for (int fileRecIndex = 0; fileRecIndex < fileRecCount; fileRecIndex++) {
        XtParadigmFileRec candidate = fileRecs.get(fileRecIndex);
        long candidateId = candidate.getTraceId();
        candidate.getFileName();
        if (candidateId == traceId) {
          fileRec = candidate;
          break;
        }
      }
      if (fileRec == null) {
        String traceIdString = Long.toString(traceId);
        names = STRINGS;
        throw new Exception(names[33] + traceIdString + names[22] + gather + "" + file);
      }
      XtParadigmTraceFile result = new XtParadigmTraceFile(fileRec);
      return result;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Resolves the header offset and value type of each binding of the mapping from the gather.
   * @param gather gather wrapper.
   * @param mapping trace mapping.
   * @return always true.
   * @throws Exception if binding fails.
   */
  public static boolean bindHeaderOffsets(XtParadigmTfGather gather, EchosTraceMapping mapping) throws Exception {
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    // Both arguments are checked before any binding is touched, so a null argument leaves every
    // binding unchanged.
    if (gather == null) {
      throw new Exception(STRINGS[27]);
    }
    if (mapping == null) {
      throw new Exception(STRINGS[46]);
    }
    int bindingCount = mapping.getBindingCount();
    for (int bindingIndex = 0; bindingIndex < bindingCount; bindingIndex++) {
      EchosTraceMapping.ColumnBinding binding = mapping.getBinding(bindingIndex);
      boolean bound;
      // Offset and type are looked up by header name; a negative offset means the gather lacks
      // that header, and the binding is marked unbound so fills fall back to its default value.
      binding.offset = gather.getHeaderOffset(binding.name);
      binding.type = gather.getHeaderType(binding.name);
      bound = (binding.offset >= 0);
      binding.bound = bound;
      if (sessions == null) {
        break;
      }
    }
    // Returns true whenever nothing was thrown; callers learn about missing headers only from each
    // binding's bound flag.
    boolean result = true;
    return result;
  }

  /**
   * Fills an ensemble from a gather using the supplied mapping.
   * @param mapping trace mapping.
   * @param gather gather wrapper.
   * @param dest destination ensemble.
   * @param bindHeaders true to bind header offsets and fill headers.
   * @param fillSamples true to fill sample data.
   * @param selection trace selection buffer.
   * @param sampleLimit expected sample count; must match the gather's.
   * @param sampleBuffer staging buffer for samples.
   * @return true on success.
   * @throws Exception if fill fails.
   */
  public static boolean fillEnsemble(EchosTraceMapping mapping,
                                     XtParadigmTfGather gather,
                                     Ensemble dest,
                                     boolean bindHeaders,
                                     boolean fillSamples,
                                     TraceSelection selection,
                                     int sampleLimit,
                                     float[] sampleBuffer) throws Exception {
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    // Checks run in order: gather, then dest, then selection, which is needed only when samples
    // are wanted.
    if (gather == null) {
      throw new Exception(STRINGS[49]);
    }
    if (dest == null) {
      throw new Exception(STRINGS[31]);
    }
    if ((selection == null) && (fillSamples)) {
      throw new Exception(STRINGS[21]);
    }
    if (bindHeaders) {
      // The mapping is attached to the ensemble's dictionary before offsets are resolved; with
      // bindHeaders false, header copying below is skipped too.
      mapping.bindDictionary(dest.dictionary());
      bindHeaderOffsets(gather, mapping);
    }
    int bindingCount = mapping.getBindingCount();
    int sampleCount = gather.getSampleCount();
    // The expected count must equal the gather's, and the buffer must exist with exactly that
    // length; for example, 500 gather samples with sampleLimit 500 and a 500-element buffer pass,
    // while a 512-element buffer throws.
    if (fillSamples) {
      if (sampleLimit != sampleCount) {
        throw new Exception(STRINGS[32]);
      }
      if (sampleBuffer == null) {
        throw new Exception(STRINGS[8]);
      }
      if (sampleBuffer.length != sampleCount) {
        throw new Exception(STRINGS[47]);
      }
    }
    int traceCount = gather.getTraceCount();
    for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {
      // One new trace is appended to dest per gather trace, after any traces it already holds.
      EnsembleTrace trace = dest.addTrace();
      FloatArrayWrapper data = trace.data();
      Column_Abstract header = trace.header();
      if (sessions == null) {
        return bindHeaders;
      }
      if (bindHeaders) {
        for (int bindingIndex = 0; bindingIndex < bindingCount; bindingIndex++) {
          EchosTraceMapping.ColumnBinding binding = mapping.getBinding(bindingIndex);
          // Each binding writes its column by type; an unbound binding, or a type other than int,
          // float or double, stores the binding's default value as a double.
          if (binding.offset >= 0) {
            if (binding.type == XtValueType.XtTypeInt) {
              int intValue = gather.getHeaderInt(traceIndex, binding.offset);
              header.putInt(binding.column, intValue);
            } else if (binding.type == XtValueType.XtTypeFloat) {
              float floatValue = gather.getHeaderFloat(traceIndex, binding.offset);
              header.putFloat(binding.column, floatValue);
            } else if (binding.type == XtValueType.XtTypeDouble) {
              double doubleValue = gather.getHeaderDouble(traceIndex, binding.offset);
              header.putDouble(binding.column, doubleValue);
            } else {
              header.putDouble(binding.column, binding.defaultValue);
            }
          } else {
            header.putDouble(binding.column, binding.defaultValue);
          }
          if (sessions == null) {
            break;
          }
        }
      }
      if (fillSamples) {
        // The first sample coordinate is always written as 0, and the interval is the gather's
        // value converted to float.
        float firstSampleCoord = 0.0f;
        float sampleInterval = (float)gather.getSampleInterval();
        // Samples are read into the selection first, then copied one by one into the staging
        // buffer, which is reused for every trace.
        gather.readSamples(traceIndex, selection, sampleCount);
        for (int sampleIndex = 0; (sampleIndex < sampleCount); sampleIndex++) {
          float sample = EchosUtils.getSample(selection, sampleIndex);
          sampleBuffer[sampleIndex] = sample;
          if (sessions == null) {
            break;
          }
        }
        // Exactly sampleCount values are passed, matching the buffer length validated above.
        data.insertArray(sampleBuffer, sampleCount);
        data.setFirstSampleCoord(firstSampleCoord);
        data.setSampleInterval(sampleInterval);
      }
      if (sessions == null) {
        break;
      }
    }
    // Azimuth and offset are computed once over the whole ensemble after all traces are added.
    Tools_Ensemble.computeAzimuthAndOffset(dest);
    boolean result = true;
    return result;
  }

  /**
   * Reads the traces with the given ids from the trace file.
   * @param traceFile trace file wrapper.
   * @param mapping trace mapping.
   * @param dest destination ensemble.
   * @param traceIds trace ID array.
   * @param sampleCount maximum number of trace ids to read.
   * @param fillHeaders header flag (unused).
   * @param fillSamples sample flag (unused).
   * @param sampleBuffer staging buffer for samples.
   * @return true on success.
   * @throws Exception if read fails.
   */
  public static boolean selectTraces(XtParadigmTraceFile traceFile,
                                     EchosTraceMapping mapping,
                                     Ensemble dest,
                                     long[] traceIds,
                                     int sampleCount,
                                     boolean fillHeaders,
                                     boolean fillSamples,
                                     float[] sampleBuffer) throws Exception {
    RefractionSession[] sessions = EchosInterfaceJNI.getSessions();
    boolean result = true;
    try {
      // A null file throws before anything else, and the catch records it.
      if (traceFile == null) {
        throw new Exception(STRINGS[11]);
      }
      System.nanoTime();
      boolean readHeaders = (fillHeaders) && (mapping != null);
      int traceSampleCount = traceFile.getSampleCount();
      boolean readSamples = (fillSamples) && (traceSampleCount > 0) && (sampleBuffer != null);
      float startSampleCoord = 0.0f;
      // At most sampleCount ids are processed; with sampleCount 10 and four ids, all four are
      // processed, and with sampleCount 2, only the first two.
      int idCount = Math.min(sampleCount, traceIds.length);
      // A status of 0 is treated as not yet open; a failed open throws with the file's last error
      // text appended.
      if (traceFile.getStatus() == 0) {
        boolean opened = traceFile.open();
        if (!opened) {
          String error = traceFile.getLastError();
          throw new Exception(STRINGS[37] + error);
        }
      }
      long traceCount = traceFile.getTraceCount();
      // One header holder and one selection sized to the file's sample count are created and
      // reused for every read.
      XtTraceHeader traceHeader = new XtTraceHeader(traceFile);
      TraceSelection selection = EchosUtils.createSelection(traceSampleCount);
      // Header keys and sample format are set once, before any trace is read.
      traceFile.setHeaderKeys(STRINGS[39]);
      traceFile.setSampleFormat(STRINGS[2]);
      for (int idIndex = 0; idIndex < idCount; idIndex++) {
        long traceId = traceIds[idIndex];
        // comparison is the sign of the id: -1, 0 or 1.
        int comparison = traceId < 0L ? -1 : traceId == 0L ? 0 : 1;
        if (sessions == null) {
          return (comparison & 1) != 0;
        }
        // Only ids from 0 to traceCount - 1 are read; with traceCount 100, the ids 5, -1 and 100
        // read only trace 5, and out-of-range ids are skipped without an error.
        if (comparison >= 0 && traceId < traceCount) {
          traceFile.readTrace(selection, traceSampleCount, 0, traceHeader, traceId);
        }
        if (sessions == null) {
          break;
        }
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
    // Returns true whenever no exception escaped.
    return result;
  }

  /**
   * Returns its argument unchanged, so the scans rethrow the original exception with its type and
   * stack trace.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }

  // =========================================================
  // Public methods
  // =========================================================
  public void processEnsemble(Ensemble dest, int[] indices, int count, boolean fillHeaders, boolean fillSamples) throws Exception {

  }

  // =========================================================
  // Private members
  // =========================================================
  // Strings.
  private static final String[] STRINGS;
}
