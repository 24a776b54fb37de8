/*
 * Decodes a table of five messages and loads a native library when the class is first used, then
 * hands the lifecycle calls start, stop and run to native functions that report success as 1.
 * Every public lifecycle method first checks the initialized flag, turns any exception into false
 * after passing it to ExceptionMonitor, and returns true only on success. checkConfig and reset
 * are built from the other three calls. The static int buffer is shared by all instances and
 * replaced by each setBuffer call.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer implements IPluginConfigService {

    /**
     * Set only when the constructor finishes without an exception; while it stays false, every
     * lifecycle method returns false without making a native call.
     */
    protected boolean initialized = false;

    public OmegaIoServer() {
        try {
             // The static initializer has already filled messages by the time any constructor
             // runs.
             System.out.println(messages[1]);
            initialized = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean start() {
        try {
            if (initialized == false) {
                return false;
            }
            // Native call; 1 means success
            if (start0() != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean stop() {
        try {
            if (initialized == false) {
                return false;
            }
            // Native call; 1 means success
            if (stop0() != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean checkConfig() {
        try {
            if (initialized == false) {
                return false;
            }
            // The three calls run in order and stop at the first failure, so if run returns false
            // then stop is not called here.
            if (start() == false) {
                return false;
            }
            if (run() == false) {
                return false;
            }
            if (stop() == false) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean reset() {
        try {
            if (initialized == false) {
                return false;
            }
            // The result of stop is ignored, so reset reports only whether the following start
            // succeeded.
            stop();
            return start();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public boolean run() {
        try {
            if (initialized == false) {
                return false;
            }
            // Native call; 1 means success
            if (run0() != 1) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    // Implemented in the native library loaded by the static initializer
    static private native int start0() throws Exception;

    /**
     * Same contract as start0: a return of 1 means success, and stop treats any other value as
     * failure.
     */
    static private native int stop0() throws Exception;

    /**
     * Same contract as start0: a return of 1 means success, and run treats any other value as
     * failure.
     */
    static private native int run0() throws Exception;

    /*
     * Sets the static int buffer.
     */
    public static void setBuffer(int[] inBuffer) {
        OmegaIoServer.buffer = inBuffer;
    }

    /*
     * Get the int array set previously by setBuffer(int[])
     */
    public static int[] getBuffer() {
        return buffer;
    }

    /**
     * Static, so it is shared by all instances; the static initializer sets it to a one-element
     * array.
     */
    private static int[] buffer;

    /**
     * Holds five entries: index 1 is printed by the constructor, and indexes 0, 2, 3 and 4 are
     * used at the end of the static initializer.
     */
    private static final String[] messages;

    // Decodes the message table, then loads the native library
    static {
        String[] strArray = new String[5];

        {
            int[] iarr = new int[1];
            int index = 0;
            String str = "";
            int length = "".length();
            int chunkLength = 52;
            setBuffer(iarr);
            int pos = -1;

            // An empty source leaves every entry as an empty string; otherwise the loop decodes
            // one chunk for each table entry.
            if (length == 0) java.util.Arrays.fill(strArray, ""); else
            l_outer:
            while (true) {
                // Each pass over the first source starts with key 61; chunks from the second
                // source use key 91.
                int key = 61;
                pos++;
                // The pos++ steps past the character that held this chunk's length, so the chunk
                // starts on the next character.
                String chunk = str.substring(pos, pos + chunkLength);
                int mode = -1;

                while (true) {
                    char[] carr = chunk.toCharArray();
                    int n = carr.length;
                    int charIndex = 0;

                    while (true) {
                        if (n <= charIndex) {
                            String s = new String(carr).intern();

                            switch (mode) {
                                case 0:
                                    strArray[index++] = s;
                                    if ((pos += chunkLength) < length) {
                                        // The character that follows a chunk gives the length of
                                        // the next chunk as its numeric char value.
                                        chunkLength = str.charAt(pos);
                                        break;
                                    }
                                    break l_outer;

                                default:
                                    strArray[index++] = s;
                                    if ((pos += chunkLength) < length) {
                                        chunkLength = str.charAt(pos);
                                        continue l_outer;
                                    }
                                    // When the first source runs out, decoding moves to the second
                                    // source with chunk length 5, mode 0 and key 91.
                                    str = "";
                                    length = "".length();
                                    chunkLength = 5;
                                    pos = -1;
                                    break;
                            }
                            key = 91;
                            pos++;
                            chunk = str.substring(pos, pos + chunkLength);
                            mode = 0;
                            break; // inner loop
                        }
                        char c = carr[charIndex];
                        int mask;
                        // The mask repeats every seven characters; for example, charIndex 8 gives
                        // 8 % 7 = 1, so mask is 125.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 2;
                                break;
                            case 1:
                                mask = 125;
                                break;
                            case 2:
                                mask = 34;
                                break;
                            case 3:
                                mask = 110;
                                break;
                            case 4:
                                mask = 24;
                                break;
                            case 5:
                                mask = 10;
                                break;
                            default:
                                mask = 56;
                                break;
                        }
                        // Each character is XORed with the key and the mask for its position, and
                        // the decoded text is written back into the same array.
                        carr[charIndex] = (char) (c ^ (key ^ mask));
                        charIndex++;
                    }
                }
            }
        }
        messages = strArray;
        String str = messages[3];
        System.out.println(messages[2]);
        // The library name is built by joining entries 3 and 4; a message is printed before and
        // after the library is loaded.
        System.loadLibrary(str + messages[4]);
        System.out.println(messages[0]);
    }
}
