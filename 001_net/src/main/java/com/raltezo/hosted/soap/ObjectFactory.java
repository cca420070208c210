package com.raltezo.hosted.soap;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads the create methods of an XmlRegistry class to learn the bound types. A type added
 * without a create method here is left out of the context when only this factory is registered, as
 * it is by the port interface.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB needs a public no-argument constructor to instantiate the registry.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LicenseResult }
     * 
     */
    public LicenseResult createLicenseResult() {
        return new LicenseResult();
    }

    /**
     * Create an instance of {@link CommandArray }
     * 
     */
    public CommandArray createCommandArray() {
        return new CommandArray();
    }

    /**
     * Create an instance of {@link StringArray }
     * 
     */
    public StringArray createStringArray() {
        return new StringArray();
    }

    /**
     * Create an instance of {@link AuthenticationInfo }
     * 
     */
    public AuthenticationInfo createAuthenticationInfo() {
        return new AuthenticationInfo();
    }

    /**
     * Create an instance of {@link License }
     * 
     */
    public License createLicense() {
        return new License();
    }

    /**
     * Create an instance of {@link Plugin }
     * 
     */
    public Plugin createPlugin() {
        return new Plugin();
    }

    /**
     * Create an instance of {@link Command }
     * 
     */
    public Command createCommand() {
        return new Command();
    }

    /**
     * Create an instance of {@link BackupFile }
     *
     */
    public BackupFile createBackupFile() { return new BackupFile(); }

    /**
     * Create an instance of {@link BackupFileArray }
     *
     */
    public BackupFileArray createBackupFileArray() { return new BackupFileArray(); }

    /**
     * Create an instance of {@link PluginArray }
     * 
     */
    public PluginArray createPluginArray() {
        return new PluginArray();
    }

}
