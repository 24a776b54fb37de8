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

    /**
     * @return true when the values set agree: no line (-1) is chosen, or the chosen line is
     * one of the open survey's lines; the trace count is unset (-1) or not negative
     */
    public boolean isValid()
    {
        if (count < -1) return false;
        if (index == -1) return true;
        return index >= 0 && survey != null && survey.isOpen() && index < survey.getLineCount();
    }

    /**
     * @return true when everything an import needs is set: a valid line of an open survey,
     * and the label, description and title it is filed under
     */
    public boolean isComplete()
    {
        if (!isValid() || index < 0) return false;
        return label != null && !label.trim().isEmpty()
            && description != null && !description.trim().isEmpty()
            && title != null && !title.trim().isEmpty();
    }
	
}
