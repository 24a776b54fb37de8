package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoTarget;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionSession;

public class EchoSettings
{	
	public EchoSettings() 
	{ 
        if (RefractionSession.getInstance() != null)
        {
            setSharedStrings(new String[1]);
        }
    }
	
	public String title = "";
	public String description = "";
	public int count = -1;
	public XtParadigmSurvey survey;
	public int index = -1;
    public String label = "";
	EchoTarget primaryTarget;
	EchoTarget secondaryTarget;
    
    public static void setSharedStrings(String[] value)
    {
        sharedStrings = value;
    }
    public static String[] getSharedStrings()
    {
        return sharedStrings; 
    }
    
    private static String[] sharedStrings = new String[1];
	
}
