/*
 * Loads one plugin from one JAR. The constructor records the JAR's URL and path; loadPlugin scans
 * the JAR's entries, chooses a class name, loads that class through this loader, instantiates it
 * and returns it if it implements IPlugin. Console messages and matching fragments come from the
 * static strings table, built once when the class is initialised. loadPlugin changes jarPath and
 * entryName, so a second call decodes the path again and can fall back to the earlier, already
 * trimmed entryName.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class loader for the plugins
 */
public class PluginClassLoader extends URLClassLoader {

    protected URL jarUrl;
    protected String entryName = "";
    protected String jarPath;

    public PluginClassLoader(URL url) {
        // The parent is the loader of this class, so a plugin resolves IPlugin to the same Class
        // object and the instanceof check in loadPlugin can succeed.
        super(new URL[]{url}, PluginClassLoader.class.getClassLoader());
        try {
            jarUrl = url;
            jarPath = url.getPath();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //Returns the IPlugin embedded in the JAR, or null
    public IPlugin loadPlugin() {
        // Read once before the scan; a non-null array makes the scan take the first entry's name
        // unchanged.
        ExceptionMonitor[] _exMonitor = PluginManager.getMonitors();
        try {
            // Uses the charset named by strings[9]; an unsupported name throws and ends in the
            // outer catch, returning null.
            jarPath = URLDecoder.decode(jarPath, strings[9]);
            System.out.println(strings[14] + jarPath);

            JarFile jarFile = new JarFile(jarPath);
            System.out.println(strings[1]);
            Enumeration<JarEntry> entries = jarFile.entries();
            String qualifiedClassName = null;
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                try {
                    System.out.println(strings[15] + name);
                    if (_exMonitor != null) {
                        // Use this entry directly, without trimming it
                        qualifiedClassName = name;
                        break;
                    }
                    // The loop does not stop on a match, so the last matching entry in JAR order
                    // wins.
                    if (!name.contains(strings[16]) && name.endsWith(strings[5])
                            && (name.contains(strings[8]) || name.contains(strings[2])
                            || name.contains(strings[3]) || name.contains(strings[10]))) {
                        entryName = name;
                        System.out.println(strings[11] + entryName);
                    }
                } catch (Exception e) {
                    // Rethrown so the outer catch records it and the scan stops at the first
                    // failing entry.
                    throw passThrough(e);
                }
            }
            if (qualifiedClassName == null) {
                System.out.println(strings[6] + entryName);
                // Drops the last six characters, so an entry name 20 characters long keeps its
                // first 14. If no entry matched and entryName is shorter than six characters,
                // substring throws StringIndexOutOfBoundsException and the method returns null.
                entryName = entryName.substring(0, entryName.length() - 6);
                System.out.println(strings[0] + entryName);
                entryName = entryName.replace("", "");
                qualifiedClassName = entryName;
            }
            // initialize is true, so the class's static initialisers run here, with this loader
            // finding the class and its dependencies.
            Class<?> pluginClass = Class.forName(ClassNameResolver.resolve(qualifiedClassName), true, this);
            System.out.println(strings[7] + entryName);
            if (pluginClass == null)
                return null;
            System.out.println(strings[12] + pluginClass.getCanonicalName());
            // Needs an accessible no-argument constructor; failures and constructor exceptions are
            // caught below and give null.
            Object plugin = pluginClass.newInstance();
            System.out.println(strings[13] + IPlugin.class.getName());
            if (plugin instanceof IPlugin)
                return (IPlugin) plugin;
            else {
                System.out.println(strings[4]);
            }
        } catch (Exception e) {
            // Every failure, from decoding to instantiation, is recorded with ExceptionMonitor,
            // and the method then falls through to return null.
            ExceptionMonitor.add(e);
        }
        return null;
    }

    private static final String[] strings;
    static {
        String[] n = new String[17];
        int count = 0;
        String b = "";
        int d = b.length();
        int chunkLength = '(';
        int q = -1;
        int key = 54;
        boolean secondPart = false;
        // Each chunk is prefixed by its length; the chars are XOR-ed with the key and a 7-entry table
        if (d == 0) java.util.Arrays.fill(n, ""); else
        while (true) {
            // q starts one before the chunk, so this increment makes it the chunk's first index;
            // after the chunk, q sits on the next chunk's length character.
            q++;
            char[] cArray = b.substring(q, q + chunkLength).toCharArray();
            for (int p = 0; p < cArray.length; p++) {
                int tableValue;
                switch (p % 7) {
                    case 0:
                        tableValue = 55;
                        break;
                    case 1:
                        tableValue = 51;
                        break;
                    case 2:
                        tableValue = 64;
                        break;
                    case 3:
                        tableValue = 92;
                        break;
                    case 4:
                        tableValue = 32;
                        break;
                    case 5:
                        tableValue = 22;
                        break;
                    default:
                        tableValue = 119;
                        break;
                }
                cArray[p] = (char) (cArray[p] ^ (key ^ tableValue));
            }
            n[count++] = new String(cArray).intern();
            q += chunkLength;
            // A character left in the current source is read as the next chunk's length. Otherwise
            // the first source's end switches to the second source with its own starting length
            // and key, and the second source's end stops the loop.
            if (q < d) {
                chunkLength = b.charAt(q);
                continue;
            }
            if (secondPart)
                break;
            b = "";
            d = b.length();
            chunkLength = '\u001d';
            q = -1;
            key = 23;
            secondPart = true;
        }
        strings = n;
    }

    /**
     * Returning the exception lets the call site use a throw statement, which the compiler treats
     * as ending that path.
     */
    private static Exception passThrough(Exception e) {return e;}
}
