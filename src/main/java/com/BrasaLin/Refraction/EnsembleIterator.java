/*
 * Runs ensembles through a worker sequence: the first worker supplies each ensemble and every
 * later worker processes it in turn. Preparation happens once, lazily, when next or reset first
 * calls start; it requires a non-empty sequence whose first worker is an ensemble source, and on
 * failure it records errorMessage and throws. hasNext asks the input worker for more data and
 * stops early once halted is set. After each full pass, next copies the input worker's progress
 * and level-two message so callers can read them through the getters.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleIterator implements ResetableIterator<Ensemble> {
    RefractionSession owner;
    Ensemble current;

    boolean autoRun;
    protected EnsembleWorker_Sequence sequence;
    protected EnsembleWorker_Base inputWorker;
    boolean failed;
    String errorMessage;
    String sourceName;
    boolean started = false;
    boolean ready = false;
    boolean halted = false;

    String messageLevel2 = "";
    double percentDone;
    /**
     * Three entries, all read by prepare: entries 0 and 2 are error messages, and entry 1 is the
     * parameter key looked up on the input worker.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0012';
        int position = -1;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (17 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public EnsembleIterator(RefractionSession owner, boolean autoRun, EnsembleWorker_Sequence sequence, String sourceName) {

        this.owner = owner;
        this.autoRun = autoRun;
        this.sequence = sequence;
        this.sourceName = sourceName;
    }


    /**
     * Returns true only when worker 0 reports it is an ensemble source. Every other path sets
     * failed and errorMessage and returns false, including an exception, whose message becomes the
     * error text.
     */
    protected boolean prepare() {
        try {
            if (sequence.size() < 1) {
                errorMessage = strings[0];
                failed = true;
                return false;
            }

            inputWorker = sequence.worker(0);
            String fileType = inputWorker.getParameters().string_get(strings[1], com.BrasaLin.Ensemble.Worker.Import.ImportStep.FileType.Shot.name());
            if (inputWorker.isEnsembleSource()) {
                return true;
            }

            errorMessage = strings[2];
            failed = true;
            return false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
        }
        failed = true;
        return false;
    }

    public boolean getHalt() {
        return halted;
    }

    /**
     * Once set to true, hasNext returns false even while the input worker still has data; reset
     * clears the flag.
     */
    public void setHalt(boolean value) {
        halted = value;
    }

    public String getMessageLevel2() {
        return messageLevel2;
    }

    public double getPercentDone() {
        return percentDone;
    }

    /**
     * Depends on inputWorker, which is assigned only after start has run through next or reset.
     */
    public boolean hasNext() throws Exception {
        try {
            if (inputWorker.hasMoreEnsembles() && !halted) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public Ensemble next() throws Exception {

        // When this is active, next returns right after worker 1 produces output. In a sequence of
        // four workers, only workers 0 and 1 touch the ensemble, and the progress fields are not
        // updated.
        boolean AUTO_RUN = ActionStateHelper.isActive();
        start();
        try {
            if (!ready) {
                throw new Exception(errorMessage);
            }
        } catch (Exception e) {
            throw wrap(e);
        }

        // this is the input worker: read in the next ensemble
        Ensemble nextEnsemble = inputWorker.nextEnsemble();
        // Every worker's output is requested with job id 0.
        int jobId = 0;

        // i is position in worker List
        for (int i = 1; i < sequence.size(); i++) {
            EnsembleWorker_Base worker = sequence.worker(i);
            worker.performWork(nextEnsemble);
            try {
                nextEnsemble = worker.output(jobId);
                if (AUTO_RUN) {
                    return nextEnsemble;
                }
            } catch (Exception e) {
                throw wrap(e);
            }
        }

        // Progress reflects only the input worker's position in its source.
        percentDone = inputWorker.percentDone();
        messageLevel2 = inputWorker.messageLevel2;
        return nextEnsemble;
    }

    /**
     * Prepares the sequence once; throws if it cannot be used.
     */
    void start() throws Exception {
        if (started) {
            return;
        }

        // The flag is set before prepare runs, so a failed preparation is never retried. Later
        // calls return here without throwing, and next then throws through the ready check using
        // the stored errorMessage.
        started = true;
        boolean success = prepare();
        try {
            if (!success) {
                throw new Exception(errorMessage);
            }
        } catch (Exception e) {
            throw wrap(e);
        }
        ready = success;
    }

    /**
     * Reset iterator and traversal so next call to ->next() returns first element
     *
     * @throws Exception
     */
    @Override
    public void reset() throws Exception {
        // start is called first, so reset can be the first call made on the iterator and still
        // have an input worker to rewind.
        start();
        halted = false;
        messageLevel2 = "";
        percentDone = 0;
        inputWorker.resetInputWorker();
    }

    /**
     * Returns the exception unchanged, so callers rethrow the original object.
     */
    private static Exception wrap(Exception e) {
        return e;
    }
}
