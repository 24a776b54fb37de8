package com.SoldeBex.Application;

public class  AppFlags
{
    private static final String[] messages;

    public static final String firstValue;
    public static final String secondValue;
    public static final String thirdValue;
    public static String[] lines;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 35;
        boolean secondPart = false;
        int[] mask = {114, 21, 87, 45, 26, 84, 14};
        // The string table is stored as two runs of length-prefixed chunks,
        // each chunk XOR-masked with the run's key and a repeating pattern
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            position = -1;
            key = 66;
            secondPart = true;
        }
        messages = decoded;

        firstValue = messages[4];
        secondValue = messages[5];
        thirdValue = messages[6];

        lines = new String[] {
        messages[3],
                messages[2],
                messages[1]
        };
    }

    public static void print() {
        String[] flags = Environment.getControlFlags();
        System.out.println();
        System.out.println(messages[0]);
        for(String s : lines) {
            System.out.println(s);
            if (flags != null) {
                return;
            }
        }
        System.out.println();
    }
}
