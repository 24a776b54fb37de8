package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData {

    /**
     * operating system name, default is empty String,
     * set from the system properties when the instance is created.
     */
    protected String osName = "";
    /**
     * optional override for the project path methods.
     */
    protected IAppDataOverride appDataOverride = null;

    public String projectName;
    public int lineCount;
    public static int defaultLimit = 1000;
    public static int mode = 1;
    public static boolean verboseLogging = false;
    public static boolean silentMode = false;
    public static boolean offlineMode = false;
    public static boolean trialMode = false;
    public static boolean autoSave = true;
    public static boolean showSplash = false;
    public static boolean strictChecks = false;
    public Object userObject = null;
    /**
     * Static instance of the application data
     */
    protected static SharedApplicationData instance = null;
    /**
     * Screen position read from the user preferences, -2 when unset.
     */
    public int screenPosition = -2;
    /**
     * height of the tool bar, never less than 15.
     */
    protected int toolbarSize = 15;
    /**
     * home directory of the application, stored in the user preferences.
     */
    protected String homePath = "";
    /**
     * default gui directory, a subdirectory of the home directory.
     */
    protected String defaultGuiDir = "";
    /**
     * Main Swing <code>JFrame</code> of the application.
     */
    protected JFrame mainFrame = null;
    /**
     * component manager set by the application.
     */
    protected IComponentManager componentManager;
    public String lastError = null;
    public HashMap<String, String> settings = null;
    /**
     * window layout, read from the user preferences.
     */
    protected int layout = defaultLayout;
    /**
     * default window layout number.
     */
    public static int defaultLayout = 0;
    public static int layoutAlt = 1;
    public static int layoutLast = 2;
    /**
     * whether gravity may be enabled.
     */
    protected boolean gravityEnabled = true;
    /**
     * parameters read from and saved to the parameter file in the home directory.
     */
    protected ParameterTree parameters = new ParameterTree();
    /**
     * path of the parameter file, based on the home directory.
     */
    protected String parameterFilePath = "";
    /**
     * options read from the options file in the home directory.
     */
    protected ParameterTree userParameters = new ParameterTree();
    /**
     * based on home directory.
     */
    protected String optionsFilePath;
    /**
     * files holding the collected sql statements.
     */
    protected String sqlLogPath, sqlBatchPath;
    /**
     * lists of collected sql statements
     */
    protected ArrayList<String> sqlLog = new ArrayList<String>(),
            sqlBatch = new ArrayList<String>();
    /**
     * name of the database driver.
     */
    protected String driverName;
    /**
     * true when the home directory has the tricon subdirectory.
     */
    protected boolean triconMode;
    /**
     * line number length.
     */
    protected int lineNumberWidth = 3;

    private static final String[] STRINGS;

    static {
        String[] table = new String[47];
        int count = 0;
        count = decodeBlock(table, count, "", '\u001a', 3);
        count = decodeBlock(table, count, "", '\u0004', 70);
        STRINGS = table;
    }

    /**
     * decodes the length-prefixed chunks of an encoded block into the table.
     *
     * @return the next free index of the table.
     */
    private static int decodeBlock(String[] table, int count, String block, char firstLength, int key) {
        int length = block.length();
        int chunk = firstLength;
        int pos = -1;
        if (block.isEmpty()) { java.util.Arrays.fill(table, count, table.length, ""); return table.length; }
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunk).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunk;
            if (pos >= length) {
                return count;
            }
            chunk = block.charAt(pos);
        }
    }

    {
        driverName = STRINGS[25];
    }

    /**
     * returns the tool bar height.
     */
    public int toolBarHeight() {
        return this.toolbarSize;
    }

    /**
     * sets the tool bar height.
     *
     * @param size
     * the new height for the tool bar, at least 15 pixels are used.
     */
    public void setToolBarHeight(int size) {
        toolbarSize = Math.max(size, 15);
    }

    /**
     * @return
     * the window layout number.
     */
    public int windowLayout() {
        return this.layout;
    }

    /**
     * indicates if gravity should be allowed.
     *
     * @return
     * <code>true</code> if can use (enable) gravity,
     * <code>false</code> if must force off.
     */
    public boolean gravityOkay() {
        return this.gravityEnabled;
    }

    /**
     * appends a line to the named list and rewrites the list's file.
     *
     * @param name
     * name of the list to append to.
     * @param data
     * string data to append to list.
     */
    public void appendSQL(String name, String data) {
        try {
            ArrayList<String> list = null;
            String path = null;
            data = data.toUpperCase();
            if (name.equalsIgnoreCase(STRINGS[45])) {
                path = sqlLogPath;
                list = sqlLog;
            }
            if (name.equalsIgnoreCase(STRINGS[2])) {
                data = data.replaceAll(STRINGS[37], STRINGS[14]);
                data = data.replaceAll(STRINGS[22], STRINGS[44]);
                path = sqlBatchPath;
                list = sqlBatch;
            }
            if (list == null) {
                return;
            }
            list.add(data);
            // over-write the current content for simple naive writing.
            java.io.BufferedWriter writer = new java.io.BufferedWriter(
                    new java.io.FileWriter(path));
            for (String record : list) {
                writer.write(record);
                writer.newLine();
            }
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves all the lines for the list name that the programmer
     * is requesting.
     *
     * @param name
     * name of the list to be retrieved from this data type.
     * @return
     * ArrayList of records, in order they were originally written out.
     */
    public ArrayList<String> getListSQL(String name) {
        try {
            if (name.equalsIgnoreCase(STRINGS[16])) {
                return sqlLog;
            }
            if (!name.equalsIgnoreCase(STRINGS[5])) {
                return null;
            }
            return sqlBatch;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * returns the name of the database driver set by
     * calling setDatabaseDriver or the default.
     *
     * @return
     * name of the database driver
     */
    public String databaseDriver() {
        return this.driverName;
    }

    /**
     * sets the database driver type to the requested value,
     * an unknown name falls back to the default driver.
     *
     * @param name
     * name of the driver.
     */
    public void setDatabaseDriver(String name) {
        try {
            if (name == null) {
                return;
            }
            driverName = name;
            boolean bad = true;
            if (driverName.equalsIgnoreCase(STRINGS[39])) {
                bad = false;
            }
            if (driverName.equalsIgnoreCase(STRINGS[43])) {
                bad = false;
            }
            if (driverName.equalsIgnoreCase(STRINGS[35])) {
                bad = false;
            }
            if (driverName.equalsIgnoreCase(STRINGS[25])) {
                bad = false;
            }
            if (bad) {
                driverName = STRINGS[25];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            driverName = STRINGS[25];
        }
    }

    /**
     * used to distinguish between Windows and Linux.
     *
     * @return
     * name of the os this is running on.
     */
    public String getOS() {
        return this.osName;
    }

    /**
     * accessor for string matching on
     * windows indexes.
     *
     * @return
     * <code>true</code> if is a windows OS,
     * <code>false</code> otherwise.
     */
    public boolean isWindows() {
        try {
            return (osName.toLowerCase().startsWith(STRINGS[3]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * type check.
     *
     * @return
     * <code>true</code> if is running in tricon mode.
     */
    public boolean isTricon() {
        return triconMode;
    }

    /**
     * Protected constructor, use singleton() to get the instance.
     *
     * @param override
     * optional override for the project path methods.
     */
    protected SharedApplicationData(IAppDataOverride override) {
        try {
            appDataOverride = override;
            osName = STRINGS[28].isEmpty() ? STRINGS[38] : System.getProperty(STRINGS[28], STRINGS[38]);
            Preferences prefs = Preferences.userRoot();
            screenPosition = prefs.getInt(STRINGS[18], -2);
            layout = prefs.getInt(STRINGS[20], defaultLayout);
            String path = null;
            Map<String, String> env = System.getenv();
            // home path from the user preferences
            path = prefs.get(STRINGS[7], "");
            if (!checkHomePath(path)) {
                try {
                    Properties props = System.getProperties();
                    if (props.containsKey(STRINGS[30])) {
                        String value = props.getProperty(STRINGS[36]);
                        value = Tools_FileSystem.confirmSubDirectoryExists(value, STRINGS[12]);
                        path = value;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    path = "";
                }
            }
            if (!(checkHomePath(path))) {
                if (env.containsKey(STRINGS[40])) {
                    path = env.get(STRINGS[4]);
                }
            }
            while (!checkHomePath(path)) {
                // ask for a directory until a valid one is chosen.
                path = Tools_Chooser.getDirectory(STRINGS[27]);
            }
            setHomePath(path);

            try {
                Class.forName(STRINGS[0]);
            } catch (Exception cex) {
                cex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * method to perform multiple tests for a
     * valid home directory.<br>
     * the path must exist.<br>
     * the path must be readable and writable.
     *
     * @param path
     * the path to be checked for validity.
     *
     * @return <code>true</code> if the currently
     * proposed home path constitutes a valid
     * value.
     */
    protected boolean checkHomePath(String path) {
        try {
            if (path == null) {
                return false;
            }
            if (!Tools_FileSystem.exists_path(path)) {
                return false;
            }
            java.io.File file = new java.io.File(path);
            if (!file.canWrite()) {
                return false;
            }
            if (!file.canRead()) {
                return false;
            }
            // make sure the required subdirectory exists.
            Tools_FileSystem.confirmSubDirectoryExists(path,
            		STRINGS[29]);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * checks for a flag file in the home directory that allows
     * test code to run.
     *
     * @return
     * <code>true</code> if permission flag found in home directory.
     */
    public static boolean allowTestCode() {
        try {
            String file = SharedApplicationData.singleton().homeDirectory();
            file += STRINGS[11];
            return Tools_FileSystem.exists_file(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * returns the ECHOS user stored in the user preferences.
     *
     * @return string version of user
     */
    public String getEchosUser() {
        String value = "";
        try {
            Preferences prefs = Preferences.userRoot();
            value = prefs.get(STRINGS[21], "");
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return value;
    }

    /**
     * stores the ECHOS user in the user preferences.
     *
     * @param srcUser
     * user value to store.
     */
    public void setEchosUser(String srcUser) {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(STRINGS[24], srcUser);
            prefs.flush();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Sets the path to the home directory and loads the
     * parameter, options and sql files found there.
     *
     * @param path
     * Path to the working directory for the application.
     */
    public void setHomePath(String path) {
        try {
            if (!checkHomePath(path)) {
                return;
            }
            homePath = path;
            Preferences prefs = Preferences.userRoot();
            prefs.put(STRINGS[41], homePath);
            prefs.flush();
            // also update gui path stuff.
            defaultGuiDir = homeSubDirectory(STRINGS[9]);
            // read the parameter file if available, else create it.
            parameterFilePath = homePath + STRINGS[34];
            if (Tools_FileSystem.exists_file(parameterFilePath)) {
                parameters.read(parameterFilePath);
            } else {
                parameters.save(parameterFilePath);
            }
            // detect tricon mode from its subdirectory.
            String tpath = homePath + STRINGS[19];
            triconMode = Tools_FileSystem.exists_path(tpath);
            // read in the options file if it exists.
            optionsFilePath = homePath + STRINGS[6];
            if (Tools_FileSystem.exists_file(optionsFilePath)) {
                userParameters.read(optionsFilePath);
            }
            // read in the sql list files.
            sqlLogPath = homePath + STRINGS[46];
            sqlBatchPath = homePath + STRINGS[42];
            if (Tools_FileSystem.exists_file(sqlLogPath)) {
                java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(sqlLogPath));
                String line = reader.readLine();
                while (line != null) {
                    sqlLog.add(line);
                    line = reader.readLine();
                }
                reader.close();
            }
            if (Tools_FileSystem.exists_file(sqlBatchPath)) {
                java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(sqlBatchPath));
                String line = reader.readLine();
                while (line != null) {
                    sqlBatch.add(line);
                    line = reader.readLine();
                }
                reader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * accesses the tree of parameters.
     *
     * @return
     * currently available parameter tree.
     */
    public ParameterTree getParameterTree() {
        return parameters;
    }

    /**
     * saves the current parameter values to the parameter file.
     */
    public void saveParameterTree() {
        try {
            parameters.save(parameterFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * gets the default starting directory for a gui application.
     *
     * @return
     * gui application full path to directory.
     */
    public String defaultGuiDirectory() {
        return defaultGuiDir;
    }

    /**
     * optional setting of component manager
     * from main class creator.
     *
     * @param mgr
     * <code>IComponentManager</code> to use with this
     * application.
     */
    public void setComponentManager(IComponentManager mgr) {
        componentManager = mgr;
    }

    /**
     * gets the component manager,
     * set before with setComponentManager
     *
     * @return
     * IComponentManager instance.
     */
    public IComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * Gets the main frame for the application.
     *
     * @return
     * Main Swing <code>JFrame</code> of the application, may be null.
     */
    public JFrame appFrame() {
        return mainFrame;
    }

    /**
     * Sets the main frame for the application.
     *
     * @param frame [in]
     * JFrame instance to use for this application.
     */
    public void setAppFrame(JFrame frame) {
        mainFrame = frame;
    }

    /**
     * runs a batch command built with the given size.
     *
     * @param size
     * size passed to the command, clamped to 64..4096.
     */
    public void launchBatch(int size) {
        try {
            size = Math.max(size, 64);
            size = Math.min(size, 4096);
            String command = String.format(STRINGS[32],
                    size, size);
            System.out.println(STRINGS[8] + command // add the actual command string
                    );
            Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * start a separate application, does nothing in this class.
     *
     * @param program
     * path to program to launch.
     * @param size
     * buffer size for the program.
     */
    public void startAnotherApplication(String program, int size) {
    }

    /**
     * writes a value to the user preference storage.
     *
     * @param key
     * string to store or retrieve current
     * value.
     * @param value
     * value to store in user preferences.
     */
    public void saveUserPreference(String key, String value) {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.put(key, value);
            prefs.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * get the value of the environment variable with the desired
     * name, ignoring case.
     *
     * @param name
     * desired key to lookup value for.
     * @return
     * string value of the environment variable,
     * null on error or if name does not match a value.
     */
    public String getEnvironmentVariable(String name) {
        try {
            Map<String, String> env = System.getenv();
            for (Iterator<String> it = env.keySet().iterator(); it.hasNext();) {
                String candidate = it.next();
                if (candidate.equalsIgnoreCase(name)) {
                    return env.get(candidate);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * gets the path to a subdirectory of home directory,
     * creating it if needed.
     *
     * @param path
     * name of the subdirectory.
     * @return
     * full path to the subdirectory, returns null on any error.
     */
    public String homeSubDirectory(String path) {
        try {
            return Tools_FileSystem.confirmSubDirectoryExists(this.homePath, path);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * @return
     * path to directory containing coordinate
     * interpolation projects.
     */
    public static String coordinateInterpolationProjectsPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[23]);
    }

    /**
     * @return
     * path to directory containing avo projects.
     */
    public static String avoProjectPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[15]);
    }

    /**
     * @return
     * path to directory containing statics projects,
     * or the override's projects path if one is set.
     */
    public static String staticsProjectPath() {
        if (SharedApplicationData.singleton().appDataOverride == null) {
            return SharedApplicationData.singleton().homeSubDirectory(
            		STRINGS[1]);
        }
        return SharedApplicationData.singleton().appDataOverride.overrideProjectsPath();
    }

    /**
     * @return
     * path to directory containing volume projects.
     */
    public static String volumeProjectPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[26]);
    }

    /**
     * @return
     * path to directory containing velocity projects.
     */
    public static String velocityProjectPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[33]);
    }

    /**
     * @return
     * path to directory containing geometry projects.
     */
    public static String geometryProjectPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[17]);
    }

    /**
     * @return
     * path to directory containing residual projects,
     * or the override's projects path if one is set.
     */
    public static String residualProjectPath() {
        if (SharedApplicationData.singleton().appDataOverride == null) {
            return SharedApplicationData.singleton().homeSubDirectory(
            		STRINGS[31]);
        }
        return SharedApplicationData.singleton().appDataOverride.overrideProjectsPath();
    }

    /**
     * @return
     * path to directory containing residual data.
     */
    public static String residualDataPath() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[13]);
    }

    /**
     * @return
     * path to the residual scratch directory.
     */
    public static String residualScratch() {
        return SharedApplicationData.singleton().homeSubDirectory(
        		STRINGS[10]);
    }

    /**
     * Returns the path to the home directory for the application.
     *
     * @return
     * Path to the working directory for the application.
     */
    public String homeDirectory() {
        return homePath;
    }

    /**
     * Returns the only instance of the shared application data,
     * creating it on first use.
     *
     * @param override
     * optional override for the project path methods, set on an
     * existing instance only if it has none.
     * @return
     * SharedApplicationData instance for the executing binary
     */
    public static SharedApplicationData singleton(IAppDataOverride override) {
        try {
            if (instance == null) {
                instance = new SharedApplicationData(override);
            } else if ((override != null)
                    && (instance.appDataOverride() == null)) {
                instance.appDataOverride = override;
            }
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the only instance of the shared application data.
     *
     * @return
     * SharedApplicationData singleton instance.
     */
    public static SharedApplicationData singleton() {
        try {
            return SharedApplicationData.singleton(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * get the override object of this object,
     * may be null if no such object exists.
     *
     * @return
     * current override instance.
     */
    public IAppDataOverride appDataOverride() {
        return appDataOverride;
    }

    /**
     * sets the line number length.
     *
     * @param number
     * length in characters
     */
    public void setLineNumberLength(int number) {
        this.lineNumberWidth = number;
    }

    /**
     * @return
     * length of line number.
     */
    public int lineNumberLength() {
        return lineNumberWidth;
    }
}
