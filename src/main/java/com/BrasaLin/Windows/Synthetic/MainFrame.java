package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

public class MainFrame extends javax.swing.JFrame {

    protected SyntheticPanel mainPanel;

    /**
     * Creates the main frame
     */
    public MainFrame() {
        super();
        try {
            mainPanel = new SyntheticPanel();
            this.getContentPane().setLayout(new java.awt.BorderLayout());
            getContentPane().add(mainPanel, labels[0]);
            setSize(1100, 950);
            setLocationRelativeTo(null);
            setTitle(labels[1]);
            setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private final static String labels[];

    // Labels are kept as XOR-masked chunks in a packed string, each chunk after the first prefixed by its length
    static {
        String[] unpacked = new String[2];
        unpackLabels(unpacked, 0, "", '\u0006', 38);
        labels = unpacked;
    }

    private static int unpackLabels(String[] target, int index, String packed, int length, int key) {
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ labelMask(i)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position++);
        }
    }

    private static int labelMask(int position) {
        switch (position % 7) {
            case 0:
                return 99;
            case 1:
                return 19;
            case 2:
                return 47;
            case 3:
                return 109;
            case 4:
                return 95;
            case 5:
                return 47;
            default:
                return 56;
        }
    }
}
