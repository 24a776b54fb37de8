package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class PluginManager {
	
    protected static PluginManager singletonInstance=null;
    
    protected IPlugin plugin;
    
    protected String pluginName;
    protected String loadedPluginName;
    protected ArrayList<String> pluginList;
    protected String pluginsDir;
    protected IRefractionStaticsProject project=null;
    protected IPluginConfigService configService=null;
    protected boolean configChecked = false;
    
    protected static final boolean overrideAllowed = false;
    
    private static ExceptionMonitor[] monitors;
    private static final String[] strings;
    
    // Decodes the string table used for messages and paths.
    static {
        String[] decoded = new String[17];
        int count = 0;
        setMonitors(null);
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer: while (true) {
            int key = 111;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u001d';
                                pos = -1;
                                break;
                        }
                        key = 96;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 7;
                            break;
                        case 1:
                            mask = 49;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
    
    public static PluginManager singleton(){
    	if(singletonInstance==null){
    		singletonInstance = new PluginManager();
    	}
    	return singletonInstance;
    }
    
    protected PluginManager(){
        ExceptionMonitor[] monitors = getMonitors();
        pluginList = new ArrayList();
        configService = null;
        configChecked = false;
        if(monitors != null){
            ExceptionMonitor.setControlFlags(new int[3]);
        }
    }
    
    public IPlugin currentPlugin(){
    	return this.plugin;
    }
    
    
	public void setCurrentPlugin(String pluginName) {
	    try{
	    	this.pluginName = pluginName;
	    }catch(Exception e){
	    	ExceptionMonitor.add(e);
	    }
	}

    public void loadCurrentPlugin(){
    	try{
	    	if(this.pluginName==null){
	    		return;
	    	}
	    	
	    	if(this.pluginName.length()<1){
	    		return;
	    	}
	    	
	    	if(this.pluginName.equalsIgnoreCase(this.loadedPluginName)){
	    		return;
	    	}
	    	
	    	String pluginsDir = PluginManager.singleton().getPluginsDir();
	    	String fullPath = pluginsDir + "" + pluginName + strings[7];
	    	
	        System.out.println(strings[12] + fullPath);
	        
	        File pluginNameFile = new File(pluginName);
	        
	        File parentDir = pluginNameFile.getParentFile();
	        
	        if(parentDir!=null && pluginNameFile.getAbsolutePath().endsWith(strings[7])){
	        	fullPath = pluginName;
	        	
	        	System.out.println(strings[13] + pluginName);
	        }
	        
	        if(!Tools_FileSystem.exists_file(fullPath)){
	            System.out.println(strings[8] + fullPath);
	            return;
	        }
	        
	        File pluginFile = new File(fullPath);
	        if(pluginFile ==null){
	            System.out.println(strings[6] + fullPath);
	            return;
	        }
	        
	        URL pluginURL = pluginFile.toURI().toURL();
	        
	        if(!pluginFile.canRead()){
	            System.out.println(strings[1] + fullPath);
	            return;
	        }
	        
	        PluginClassLoader loader = new PluginClassLoader(pluginURL);
	        
	        System.out.println(strings[11]);
	        
	        //load the plugin
	        this.plugin = loader.loadPlugin();
	        
	        System.out.println(strings[5]);

	        this.loadedPluginName = new String(this.pluginName);
	        
	        System.out.println(strings[9] + this.loadedPluginName);
	        
	        this.configService = this.plugin.getConfigService();
	        
	        System.out.println(strings[16]);
	        
	        
    	}catch(Exception e){
    		ExceptionMonitor.add(e);
    	}
    }
    

	
	
    public void loadList(){	
    	ExceptionMonitor[] monitors = getMonitors();
    	try{
            
            String location = PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            
            int sep = location.lastIndexOf("");
            String pluginsDir =  location.substring(0,sep);
            sep = pluginsDir.lastIndexOf("");
            pluginsDir = pluginsDir.substring(0,sep);       
            
            pluginsDir +=strings[2];
            
            if(Environment.getIsDebug()){
	            String executeableDir = Environment.getExecuteableDirectory();
	            
	            File execDir = new File(executeableDir);
	            
	            File oneUp = execDir.getParentFile();
	            File twoUp = oneUp.getParentFile();
	            File threeUp = twoUp.getParentFile();
	            File fourUp = threeUp.getParentFile();
	            
	            String pathOne = fourUp.getAbsolutePath() + strings[3];
	            
	            File pathOneDir = new File(pathOne);
	            
	            File eightUp = twoUp.getParentFile().getParentFile();
	            
	            //join current path with another relative path.
	            String pathTwo = eightUp.getAbsolutePath() + strings[14];
	            eightUp = new File(pathTwo);
	            
	            String pathThree = fourUp.getAbsolutePath() + strings[15];
	            File pathThreeDir = new File(pathThree);
	            
	            String pathFour = fourUp.getAbsolutePath() + strings[10];
	            File pathFourDir = new File(pathFour);
	            
	            File totalDir = null;
	            
	            if(pathOneDir.exists()){
	            	totalDir = pathOneDir;
	            }else{
	            	if(eightUp.exists()){
	            		totalDir = eightUp;
	            	}else{
	            		if(pathThreeDir.exists()){
	            			totalDir = pathThreeDir;
	            		}else{
	            			if(pathFourDir.exists()){
	            				totalDir = pathFourDir;
	            			}	
	            		}
	            	}
	            }
	            
	            if(totalDir !=null){
		            pluginsDir = totalDir.getAbsolutePath();
	            }
            }
            
            if(Tools_FileSystem.exists_path(pluginsDir)){
                
            	ArrayList plugins= Tools_FileSystem.files(pluginsDir, false);
            	
            	this.pluginsDir = pluginsDir;
            	
                Iterator iterator= plugins.iterator();
                while(iterator.hasNext()){
                    String filePathName = (String)iterator.next();
                    if(monitors != null){
                        return;
                    }
                    if(filePathName.endsWith(strings[0])){
                        int nameLen = filePathName.length() - strings[7].length();
                        String fileName = filePathName.substring(0, nameLen);
                        if(!this.pluginList.contains(fileName)){
                            this.pluginList.add(fileName);
                        }
                    }

                }
            }

       
	        addDebugXtGeoPlugin(this.pluginList);
       
    	}catch(Exception e){
    		ExceptionMonitor.add(e);
    	}
    
    }

    
    void addDebugXtGeoPlugin(ArrayList pluginList){
    	ExceptionMonitor[] monitors = getMonitors();
    	try{
	        if(Environment.getIsDebug()){
	       
	            String executeableDir = Environment.getExecuteableDirectory();
	            
	            File execDir = new File(executeableDir);
	            
	            File oneUp = execDir.getParentFile();
	            File twoUp = oneUp.getParentFile();
	            File threeUp = twoUp.getParentFile();
	            File fourUp = threeUp.getParentFile();
	            
	            
	            
	            String addonPath = fourUp.getAbsolutePath() + strings[4];
	            File addonDir = new File(addonPath);
	            
	            if(addonDir.exists()){
	                
	                String pluginsDir = addonDir.getAbsolutePath();
	                
	                if(Tools_FileSystem.exists_path(pluginsDir)){
	                    
	                    ArrayList plugins= Tools_FileSystem.files(pluginsDir, false);

	                    Iterator iterator= plugins.iterator();
	                    while(iterator.hasNext()){
	                        String filePathName = (String)iterator.next();
	                        if(monitors != null){
	                            return;
	                        }
	                        if(filePathName.endsWith(strings[7])){
	                            int nameLen = filePathName.length() - strings[7].length();
	                            String fileName = filePathName.substring(0, nameLen);
	                            String longFileName = pluginsDir + "" + filePathName;
	                            if(!this.pluginList.contains(longFileName)){
	                            	this.pluginList.add(longFileName);
	                            }
	                        }

	                    }
	                }
	               
	            }
	            
	        }
    	}catch(Exception e){
    		ExceptionMonitor.add(e);
    	}

    }
    
        
    
    public ArrayList getPluginList(){
        return this.pluginList;
    }
    
    public String getPluginsDir(){
    	try{
	        if(this.pluginsDir==null){
	            loadList();
	        }
	        return this.pluginsDir;
        }catch(Exception e){
        	ExceptionMonitor.add(e);
        	return null;
        }
    }


	public void setProject(IRefractionStaticsProject project) {
		this.project = project;
	}
	
	public IRefractionStaticsProject getProject(){
		return this.project;
	}


	public boolean checkConfig() {
		return this.configChecked;
	}
	
	public void setCheckConfig(boolean checked){
		this.configChecked = checked;
	}
	
	public boolean overrideOK(){
		return PluginManager.overrideAllowed;
	}

	public static void setMonitors(ExceptionMonitor[] monitors){
		PluginManager.monitors = monitors;
	}

	public static ExceptionMonitor[] getMonitors(){
		return monitors;
	}
    
}
