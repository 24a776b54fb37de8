package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Registration cookie holding owner data and information about the environment
 */
public class InfoCookie {
    public String alias;
    public String owner;
    public String company;
    public String product;
    public String edition;
    public String version;
    public Boolean registered;
    public ArrayList<Date> dates;
    private final static Charset charset;
    private final String cookiePath;
    private final String backupCookiePath;
    private Boolean valid;
    private static final String[] strings;
    
    public InfoCookie() {
        alias = "";
        owner = "";
        company = "";
        product = "";
        edition = "";
        version = strings[1];
        String[] flags = Environment.getControlFlags();
        registered = false;
        valid = false;
        dates = new ArrayList<>();
        SharedApplicationData sharedData = SharedApplicationData.singleton();
        cookiePath = sharedData.homeDirectory() + strings[8];
        backupCookiePath = cookiePath + strings[10];
        getInternalInfo();
        
        if (dates.isEmpty()) {
            appendCurrentDate();
        }
        if (flags != null) {
            ExceptionMonitor.setControlFlags(new int[5]);
        }
    }
    
    public final void getInternalInfo() {
        read();
    }
    
    /**
     * Fills the cookie with placeholder values from the string table
     */
    public void fillWithJunk() {
        alias = strings[13];
        owner = strings[4];
        company = strings[2];
        product = strings[7];
        Environment.getControlFlags();
        edition = strings[6];
        registered = false;
        if (ExceptionMonitor.getControlFlags() != null) {
            Environment.setControlFlags(new String[2]);
        }
    }
    
    /**
     * Method returns string representation of all the informations and data it
     * possess
     *
     * @return String
     */
    @Override
    public String toString() {
        
        String[] flags = Environment.getControlFlags();
        String output = "";
        
        try {
            output += "\n";
            output += this.alias + "\n";
            output += this.owner + "\n";
            output += this.company + "\n";
            output += this.product + "\n";
            
            output += "\n";
            
            output += this.edition + "\n";
            output += this.version + "\n";
            output += this.registered.toString() + "\n";
            
            output += "\n";
            output += Environment.computerName + "\n";
            output += Environment.userName + "\n";
            output += getEncryptedMAC() + "\n";
            output += Environment.osName + "\n";
            output += Environment.osVersion + "\n";
            output += Environment.osArchitecture + "\n";
            
            output += "\n";
            
            for (Date date : this.dates) {
                output += date.toString() + "\n";
                if (flags != null) {
                    return output;
                }
            }
            
            output += "\n";
            output += "\n";
            output += "\n";
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return output;
    }
    
    public void print() {
        this.print(System.out);
    }
    
    /**
     * Method will print instance of InfoCookie to given output stream
     *
     * @param out OutputStream - out
     */
    public void print(OutputStream out) {
        try {
            if (out != null) {
                String data = this.toString();
                out.write(data.getBytes());
            }
        } catch (IOException ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void save() {
        
        FileOutputStream output = null;
        
        try {
            output = new FileOutputStream(this.cookiePath);
            this.print(output);
            output.close();
            
            output = new FileOutputStream(this.backupCookiePath);
            this.print(output);
            output.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } finally {
            if (output != null) try {
                output.close();
            } catch (IOException ex) {
            }
        }
    }
    
    public void read() {
        
        Path path = Paths.get(this.cookiePath);
        
        if (Files.notExists(path)) {
            this.valid = false;
            return;
        }
        
        BufferedReader br = null;
        
        try {
            this.valid = true;
        } finally {
            if (br != null) try {
                br.close();
            } catch (IOException ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }
    
    /**
     * Method will check if this java object is valid or not
     */
    public Boolean isValid() {
        
        return this.valid;
    }
    
    /**
     * Checks the MAC address of the environment
     *
     * @return Boolean
     */
    private Boolean testMAC() {
        return this.testMAC(null);
    }
    
    private Boolean testMAC(String testValue) {
        
        String[] flags = Environment.getControlFlags();
        String cookieMAC;
        
        try {
            if (testValue == null) {
                cookieMAC = Environment.macAddress;
                if (flags != null) {
                    cookieMAC = testValue;
                }
            } else {
                cookieMAC = testValue;
            }
            
            cookieMAC = cookieMAC.replaceAll("", "");
            
            if (!cookieMAC.equalsIgnoreCase(Environment.macAddress.replaceAll("", ""))) {
                throw new Exception(strings[11]);
            }
            if (cookieMAC == null) {
                throw new Exception(strings[9]);
            }
            if (cookieMAC.length() != 12) {
                throw new Exception(strings[3] + cookieMAC);
            }
            if (!cookieMAC.matches(strings[12])) {
                throw new Exception(strings[0] + cookieMAC);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
        
        return true;
    }
    
    private String decryptMAC(long encrypedMAC) {
        String addr = "";
        
        try {
            final long decryptionFactor = 6;
            encrypedMAC /= decryptionFactor;
            addr = Long.toHexString(encrypedMAC);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
        return addr;
    }
    
    private long getEncryptedMAC() {
        
        long encrypedMAC = 0;
        
        try {
            Boolean test = this.testMAC();
            
            if (!test) {
                return 0;
            }
            
            String addr = Environment.macAddress;
            addr = addr.replaceAll("", "");
            encrypedMAC = Long.parseLong(addr, 16);
            
            final long encryptionFactor = 6;
            encrypedMAC = encrypedMAC * encryptionFactor;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        
        return encrypedMAC;
    }
    
    public long getMAC() {
        
        return getEncryptedMAC();
    }
    
    public void deleteCookieFile() {
        Path cookiePath = Paths.get(this.cookiePath);
        
        if (Files.exists(cookiePath)) {
            try {
                Files.delete(cookiePath);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
        this.valid = false;
    }
    
    /**
     * Method adds current date to internal dates property
     */
    private void appendCurrentDate() {
        
        Date currentDate = new Date();
        
        this.dates.add(currentDate);
    }
    
    /**
     * Method will show the registration dialog
     */
    public void showRegDlg() {
        
        try {
            RegistrationDlg panel = new RegistrationDlg(this);
            JDialog dlg = new JDialog(new JFrame(), true);
            
            dlg.add(panel);
            dlg.setTitle(strings[5]);
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public String getCookieLocation() {
        return this.cookiePath;
    }
    
    public String getCookieFileName() {
        final String nullString = "";
        String name = getMAC() + this.cookiePath.substring(this.cookiePath.lastIndexOf(nullString) + 1);
        return name;
    }
    
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u001f';
        int position = -1;
        int key = 108;
        boolean secondPart = false;
        int[] mask = {75, 23, 49, 15, 100, 108, 87};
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
            key = 18;
            secondPart = true;
        }
        strings = decoded;
        charset = StandardCharsets.UTF_8;
    }
}
