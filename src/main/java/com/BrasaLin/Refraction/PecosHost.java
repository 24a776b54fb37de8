package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunner;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.Picking.RefractionPickDialog;
import com.BrasaLin.Windows.Shared.MessageBox;

public class PecosHost {
    private static final String[] strings;
    public static boolean enabled = true;

    protected static PecosHost instance = null;
    protected Builder builder = new Builder();

    // decodes the string table
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = 'K';
        int position = -1;
        int key = 104;
        boolean lastPart = false;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = ""
                    .length();
            chunkLength = 'e';
            position = -1;
            key = 27;
        }
        strings = decoded;
    }

    protected PecosHost() {
        try {
            enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[6], true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public PecosHost getInstance() {
        try {
            try {
                if (null == instance) {
                    instance = new PecosHost();
                }
                return instance;
            } catch (Exception e) {
                throw wrap(e);
            }
        } catch (Exception ReplaceApplicationExit) {
            ReplaceApplicationExit.printStackTrace();
            return null;
        }
    }

    public void onStart() {

    }

    public void checkPicks() {
        try {
            if (!enabled) {
                return;
            }

            RefractionSession.init();
            DelayTimeCalculator calc = RefractionSession.getInstance().calculator();
            int n = calc.getCount();

            if (n < 1) {
                return;
            }

            MessageBox.Builder builder = new MessageBox.Builder();
            String yesTitle = strings[13], noTitle = strings[2];
            builder.add(strings[10], strings[16], yesTitle);
            builder.add("", null, noTitle);
            MessageBox messageBox = new MessageBox(null, null, strings[3], builder);

            try {
                if (messageBox.answer.equalsIgnoreCase(yesTitle)) {
                    DelayTimeRunner.getInstance().run();
                }
            } catch (Exception e) {
                throw wrap(e);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void checkPickStatus() {
        try {
            if (!enabled) {
                return;
            }

            RefractionSession.init();
            DelayTimeCalculator calc = RefractionSession.getInstance().calculator();
            int n = calc.getCount();

            MessageBox.Builder builder = new MessageBox.Builder();
            String pickTitle = strings[17], delayTitle = strings[1], cancelTitle = strings[4];

            String message = strings[7];
            if (n >= 1) {
                message = strings[8];
            }
            builder.add(strings[9], message, pickTitle);

            if (n >= 1) {
                message = strings[14];
                builder.add(strings[3], message, delayTitle);
            }

            builder.add("", null, cancelTitle);
            MessageBox messageBox = new MessageBox(strings[0], null, strings[3], builder);

            if (messageBox.answer.equalsIgnoreCase(pickTitle)) {
                new DelayTimeDialog2(DelayTimePanel.ListKind.Picks, false);
            }

            try {
                if (messageBox.answer.equalsIgnoreCase(delayTitle)) {
                    DelayTimeRunner.getInstance().run();
                }
            } catch (Exception e) {
                throw wrap(e);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void addPicks(String pecosText) {
        try {
            if (!enabled) {
                return;
            }

            MessageBox.Builder builder = new MessageBox.Builder();
            String okTitle = strings[12], cancelTitle = strings[4];
            String message = String.format(strings[5], pecosText);
            builder.add(strings[11], message, okTitle);
            builder.add("", null, cancelTitle);
            MessageBox messageBox = new MessageBox(null, null, strings[15], builder);

            if (messageBox.answer.equalsIgnoreCase(okTitle)) {
                RefractionPickDialog rpd = RefractionPickDialog.getInstance();
                try {
                    rpd.showDialog(pecosText);
                    if (rpd.completed) {
                        Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static Exception wrap(Exception e) {
        return e;
    }

    protected class Builder {
        private static final String[] strings;

        protected String text = strings[0];
        protected boolean pendingInit = true;

        // decodes the string table
        static {
            String[] decoded = new String[6];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\r';
            int position = -1;
            int key = 112;
            boolean lastPart = false;
            if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
            while (true) {
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 5;
                            break;
                        case 1:
                            mask = 23;
                            break;
                        case 2:
                            mask = 70;
                            break;
                        case 3:
                            mask = 7;
                            break;
                        case 4:
                            mask = 94;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 22;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                lastPart = true;
                data = "";
                dataLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                key = 98;
            }
            strings = decoded;
        }

        public void reset() {
            text = strings[5];
            pendingInit = false;
        }

        public String build() {
            if (pendingInit) {
                reset();
            }
            text += strings[3];
            pendingInit = true;
            return text;
        }

        public String append(String str, boolean lastSegment) {
            try {
                try {
                    if (pendingInit) {
                        reset();
                    }
                } catch (Exception e) {
                    throw wrap(e);
                }
                text += str + strings[2];

                if (lastSegment) {
                    return build();
                }

                return strings[1];
            } catch (Exception e) {
                e.printStackTrace();
                return strings[4];
            }
        }

        private static Exception wrap(Exception e) {
            return e;
        }

    }

}
