package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Handles FlexLM License
 */
@SuppressWarnings("deprecation")
public class LicenseManager implements FlexlmConstants {
	private String serverHost;
	private String productName;
	private String userName;
	private String version;
	private String port;
	private String licenseKey;
	private String licenseFile;

	private String hostId;
	private String licenseServer;
	private String serverName;
	private String backupServer;
	private String backupPort;
	private String licensePath;

	private boolean checkedOut = false;

	/** Static **/
	protected static LicenseManager instance;
	protected com.macrovision.flexlm.License license;
	public String feature = "";
	public String featureVersion = "";
	
	public static Boolean fileExists;

	private String errorMessage = "";

	private static final String[] strings;

	/** Decodes the encrypted string table **/
	static {
		String[] decoded = new String[77];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0014';
		int position = -1;
		int key = 4;
		boolean lastBlock = false;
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
					mask = 83;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 14;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				// each following chunk is prefixed by its length
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// second block of encoded strings
			data = "";
			dataLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			key = 114;
			lastBlock = true;
		}
		strings = decoded;
		instance = null;
		fileExists = false;
	}

	/** Initialises the settings and clears stored preferences when the environment asks for it **/
	protected LicenseManager() {
		this.productName = "";
		this.serverHost = "";
		this.port = "";
		this.userName = "";
		this.licenseKey = "";
		this.version = "";
		this.licenseFile = "";
		this.hostId = "";
		this.licenseServer = "";
		this.serverName = "";
		this.backupServer = "";
		this.backupPort = "";
		this.licensePath = "";
		if(Environment.e.containsValue(strings[54])) {
			clearPreferences();
		}
	}

	/** Last licensing error message **/
	public String getErrorMessage() {
		return this.errorMessage;
	}

	private void clearPreferences() {
		try {
			Preferences game = Preferences.userRoot();
			game.put(strings[65], "");
			game.put(strings[51], "");
			game.put(strings[74], "");
			game.put(strings[35], "");
			game.put(strings[4], "");
			game.put(strings[17], "");
			game.put(strings[49], "");
			game.put(strings[28], "");
			game.put(strings[59], "");
			game.put(strings[71], "");
			game.put(strings[66], "");
			game.put(strings[6], "");
			game.put(strings[42], "");
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void loadSettings() {
		try {
			Preferences game = Preferences.userRoot();

			try {
				this.setProductName(System.getenv(strings[24]));
				this.setPort(System.getenv(strings[25]));
				this.setLicenseKey(System.getenv(strings[73]));
				
				this.setServerHost(System.getenv(strings[58]));
				this.setUserName(System.getenv(strings[76]));
				this.setVersion(System.getenv(strings[40]));
				
				this.setHostId(System.getenv(strings[52]));
				this.setLicenseFile(System.getenv(strings[19]));
				this.setServerName(System.getenv(strings[7]));
				
				this.setLicenseServer(System.getenv(strings[10]));
				this.setBackupPort(System.getenv(strings[60]));
				this.setBackupServer(System.getenv(strings[11]));
				
				if(this.licenseKey.length() == 0) {
					this.setLicenseKey(game.get(strings[64], ""));
					this.setVersion(game.get(strings[13], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}

			try {
				if(this.port.length() == 0) {
					this.setPort(game.get(strings[37], ""));
					this.setUserName(game.get(strings[9], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}

			try {
				if(this.productName.length() == 0) {
					this.setProductName(game.get(strings[31], ""));
					this.setServerHost(game.get(strings[27], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}
			
			try {
				if(this.backupPort.length() == 0) {
					this.setBackupPort(game.get(strings[43], ""));
					this.setBackupServer(game.get(strings[56], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}

			try {
				if(this.serverName.length() == 0) {
					this.setServerName(game.get(strings[5], ""));
					this.setLicenseServer(game.get(strings[32], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}

			try {
				if(this.hostId.length() == 0) {
					this.setHostId(game.get(strings[41], ""));
					this.setLicenseFile(game.get(strings[23], ""));
				}
			} catch (Exception ex) {
				throw ex;
			}

			this.setLicensePath(game.get(strings[61], ""));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void saveSettings() {
		Preferences game;
		try {
			game = Preferences.userRoot();
			game.put(strings[65], this.serverHost);
			game.put(strings[51], this.userName);
			game.put(strings[74], this.version);
			game.put(strings[35], this.productName);
			game.put(strings[4], this.port);
			game.put(strings[17], this.licenseKey);
			
			game.put(strings[28], this.licenseFile);
			game.put(strings[71], this.licenseServer);
			game.put(strings[6], this.backupServer);
			
			game.put(strings[59], this.hostId);
			game.put(strings[66], this.serverName);
			game.put(strings[42], this.backupPort);
			game.put(strings[49], this.licensePath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static LicenseManager getInstance() {
		try {
			if(instance == null) {
				instance = new LicenseManager();
			}
			return instance;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/** Static Functions **/
	private static VendorInfo createVendorInfo() {
		VendorInfo vendor = null;
		try {
			vendor = new LicenseVendorInfo();
		} catch (FlexlmException ex) {
			javax.swing.JOptionPane.showMessageDialog(new javax.swing.JFrame(),
					ex.getMessage(), strings[14],
					javax.swing.JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		return vendor;
	}

	/** Dialog **/
	public Boolean checkLicense(String key, IChangeLog changeLog) {
		try {
			this.feature = key;
			String version = changeLog.currentVersion();
			this.featureVersion = version.substring(0, version.lastIndexOf(""));
			
			System.out.println(strings[1] + this.feature);
			System.out.println(strings[62] + version);
			System.out.println(strings[57] + this.featureVersion);
			
			if(PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK()) {
				System.out.println(strings[55]);
				this.checkedOut = checkOmegaConfig();
			} else {
				System.out.println(strings[68]);
				this.checkedOut = checkoutFeature();
			}
			
			if(this.checkedOut) {
				return true;
			}
			
			LicenseSettingsPanel othersettings = new LicenseSettingsPanel(
					this);

			javax.swing.JDialog dlg = new javax.swing.JDialog(
					new javax.swing.JFrame(), true);
			dlg.add(othersettings);

			dlg.setTitle(strings[72] + key);
			dlg.pack();
			dlg.setLocationRelativeTo(null);
			dlg.setVisible(true);

			return othersettings.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/** Checkout Functions **/
	public Boolean checkoutFeature() {
		try {
			if(this.feature == null) {
				throw new Exception(strings[12]);
			}
			if(this.feature.length() == 0) {
				throw new Exception(strings[0]);
			}
			if(this.featureVersion == null) {
				throw new Exception(strings[53]);
			}
			if(this.featureVersion.length() == 0) {
				throw new Exception(strings[69]);
			}

			FeatureSpecifier featureSpecifier = new FeatureSpecifier(this.feature,
					this.featureVersion);
			String featureString = this.buildFeatureString();
			
			System.out.println(strings[26] + featureString);

			if(featureString.length() == 0) {
				throw new Exception(strings[48]);
			}

			// Exception is thrown up constructor
			com.macrovision.flexlm.License lic = new com.macrovision.flexlm.License(
					featureSpecifier, featureString, createVendorInfo(), null);
			System.out.println(strings[30]
					+ featureString);

			// No exception thrown up and check out attempt
			this.checkedOut = lic.checkout(1);
			System.out.println(strings[34]);
			System.out.println(strings[50] + this.feature + strings[33]
					+ lic.getFeatureSpecifier().getVersion() + strings[21]
					+ lic.getLicenseSource().getName());

			this.license = lic;
			return this.checkedOut;
		} catch (FlexlmException fe) {
			String message = fe.getMessage();
			this.errorMessage = strings[45] + message;
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			String message = ex.getMessage();
			this.errorMessage = strings[22] + message;
			return false;
		}
	}

	private boolean checkOmegaConfig() {
		try {
			System.out.println(strings[70]);
			OmegaIoServer omegaIo = new OmegaIoServer();
			PluginManager.singleton().currentPlugin().setConfigService(omegaIo);
			return omegaIo.checkConfig();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	/***** Properties **********************************************************/
	public String getServerHost() {
		return this.serverHost;
	}
	
	public void setServerHost(String value) {
		if(value == null) {
			value = "";
		}
		this.serverHost = value;
	}
	
	public String getProductName() {
		return this.productName;
	}
	
	public void setProductName(String value) {
		if(value == null) {
			value = "";
		}
		this.productName = value;
	}

	public String getUserName() {
		return this.userName;
	}
	
	public void setUserName(String value) {
		if(value == null) {
			value = "";
		}
		this.userName = value;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String value) {
		if(value == null) {
			value = "";
		}
		this.port = value;
	}

	public String getVersion2() {
		return this.version;
	}

	public void setVersion(String value) {
		if(value == null) {
			value = "";
		}
		this.version = value;
	}

	public String getLicenseKey() {
		return this.licenseKey;
	}

	public void setLicenseKey(String value) {
		if(value == null) {
			value = "";
		}
		this.licenseKey = value;
	}

	public String getLicensePath() {
		return this.licensePath;
	}

	public void setLicensePath(String value) {
		if(value == null) {
			value = "";
		}
		this.licensePath = value;
	}

	public String buildFeatureString() {
		String featureString = "";
		
		if(this.licensePath.length() == 0) {
			fileExists = false;
		} else {
			File f = new File(this.licensePath);
			fileExists = f.exists();
		}

		if(fileExists) {
			featureString += this.licensePath;
		}

		if(featureString.length() > 0 && !featureString.endsWith("")) {
			featureString += "";
		}

		if(this.feature.equalsIgnoreCase(strings[29])) {
			if(this.licenseFile.length() == 0 && this.hostId.length() > 0) {
				featureString += String.format(strings[38], this.hostId);
			} else if(this.licenseFile.length() > 0 && this.hostId.length() > 0) {
				featureString += String.format(strings[15], this.licenseFile,
						this.hostId);
			}
			if(featureString.length() > 0 && !featureString.endsWith("")) {
				featureString += "";
			}

			if(this.licenseServer.length() == 0 && this.serverName.length() > 0) {
				featureString += String.format(strings[75], this.serverName);
			} else if(this.licenseServer.length() > 0 && this.serverName.length() > 0) {
				featureString += String.format(strings[39], this.licenseServer,
						this.serverName);
			}
			if(featureString.length() > 0 && !featureString.endsWith("")) {
				featureString += "";
			}

			if(this.backupServer.length() == 0 && this.backupPort.length() > 0) {
				featureString += String.format(strings[75], this.backupPort);
			} else if(this.backupServer.length() > 0 && this.backupPort.length() > 0) {
				featureString += String.format(strings[39], this.backupServer,
						this.backupPort);
			}
		} else {
			if(this.serverHost.length() == 0 && this.productName.length() > 0) {
				featureString += String.format(strings[75], this.productName);
			} else if(this.serverHost.length() > 0 && this.productName.length() > 0) {
				featureString += String.format(strings[39], this.serverHost,
						this.productName);
			}
			if(featureString.length() > 0 && !featureString.endsWith("")) {
				featureString += "";
			}

			if(this.userName.length() == 0 && this.port.length() > 0) {
				featureString += String.format(strings[75], this.port);
			} else if(this.userName.length() > 0 && this.port.length() > 0) {
				featureString += String.format(strings[39], this.userName,
						this.port);
			}
			if(featureString.length() > 0 && !featureString.endsWith("")) {
				featureString += "";
			}

			if(this.version.length() == 0 && this.licenseKey.length() > 0) {
				featureString += String.format(strings[75], this.licenseKey);
			} else if(this.version.length() > 0 && this.licenseKey.length() > 0) {
				featureString += String.format(strings[39], this.version,
						this.licenseKey);
			}
		}

		return featureString;
	}

	public void setHostId(String value) {
		if(value == null) {
			value = "";
		}
		this.hostId = value;
	}

	public void setLicenseFile(String value) {
		if(value == null) {
			value = "";
		}
		this.licenseFile = value;
	}

	public void setServerName(String value) {
		if(value == null) {
			value = "";
		}
		this.serverName = value;
	}

	public void setLicenseServer(String value) {
		if(value == null) {
			value = "";
		}
		this.licenseServer = value;
	}

	public void setBackupPort(String value) {
		if(value == null) {
			value = "";
		}
		this.backupPort = value;
	}

	public void setBackupServer(String value) {
		if(value == null) {
			value = "";
		}
		this.backupServer = value;
	}

	public String getLicenseFile() {
		return this.licenseFile;
	}

	public String getHostId() {
		return this.hostId;
	}

	public String getLicenseServer() {
		return this.licenseServer;
	}

	public String getServerName() {
		return this.serverName;
	}

	public String getBackupServer() {
		return this.backupServer;
	}

	public String getBackupPort() {
		return this.backupPort;
	}

	public com.macrovision.flexlm.License getLicense(){
		return this.license;
	}

	/***************************************************************************
	 * Whether the last license check succeeded
	 **************************************************************************/
	public boolean isCheckedOut() {
		return checkedOut;
	}

	/***************************************************************************
	 * Troubleshooting dump of the current settings to standard output
	 **************************************************************************/
	public void printSettings(String productName) {
		try {
			System.out.println(productName + strings[20]
					+ this.getServerHost());
			System.out.println(productName + strings[63]
					+ this.getProductName());
			System.out.println(productName + strings[8]
					+ this.getUserName());
			System.out.println(productName + strings[44]
					+ this.getVersion2());
			System.out.println(productName + strings[47]
					+ this.getPort());
			System.out.println(productName + strings[3]
					+ this.getLicenseKey());
			System.out.println(productName + strings[46]
					+ this.getLicenseFile());

			System.out.println(productName + strings[36]
					+ this.getLicenseFile());
			System.out.println(productName + strings[36]
					+ this.getLicenseFile());
			System.out.println(productName + strings[36]
					+ this.getLicenseFile());
			System.out.println(productName + strings[36]
					+ this.getLicenseFile());
			System.out.println(productName + strings[36]
					+ this.getLicenseFile());

			System.out.println(productName + strings[18]
					+ this.getLicensePath());
			System.out.println(productName + strings[2] + this.feature);
			System.out
					.println(productName + strings[16] + this.featureVersion);
			System.out.println(productName + strings[67] + this.errorMessage);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
}
