package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

//----------------------------------------------------------------------------------------
public class PickPlotWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener
 {//--------------------------------------------------------------------------------------

   protected Ensemble ensemble = null;
   protected float[] samplePoints = null;



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   public PickPlotWorker()
    {
     //******************************************************************************************

     try
      {

       title        =  strings[20];

       category    =  strings[7];

       description =  strings[13];

       configurable    =  true;
       enabled     =  true;

      }//try
     catch( Exception exc )
       { ExceptionMonitor.add( exc ); }

    }//PickPlotWorker method()



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   @Override
   public String uniqueID()
    { return strings[15]; }//uniqueID()



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   @Override
   public void actionPerformed( ActionEvent evt )
    {
     //*****************************************************************************************

     try
      {

       getParametersFromWidget();
       broadcast( this, strings[19] );

      }//try
     catch( Exception exc )
      { ExceptionMonitor.add( exc ); }

    }//actionPerformed( ActionEvent )method



   public void handleParameterWidgetChanged (Object _widget) {
   }



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   @Override
   public void getParametersFromWidget()
    {

     try
      {

       if( editorLayout == null ) return ;



       parameters.bool_put( strings[2], pickCheck.isSelected() );
       parameters.bool_put( strings[5], gridCheck.isSelected() );
       parameters.bool_put( strings[16], plotCheck.isSelected() );
       parameters.bool_put( strings[17], lineCheck.isSelected() );
       parameters.bool_put( strings[18], symbolCheck.isSelected() );



      }//try
     catch( Exception exc )
      { ExceptionMonitor.add( exc ); }

    }//getParametersFromWidget()



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   @Override
   public boolean hasEditorWidget()
    { return true; }//hasEditorWidget()



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/



   public void reloadEditorWidgetFromParams()
    {
    }



   protected LinearLayoutWidget editorLayout;

   protected JCheckBox   pickCheck;
   protected JCheckBox   plotCheck;

   protected JCheckBox   gridCheck;
   protected JCheckBox   lineCheck;
   protected JCheckBox   symbolCheck;



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   @Override
   public JComponent editorWidget() throws Exception
    {
     //**********************************************************************************

     try
      {

       if( editorLayout == null )
        {
         editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
         editorLayout.addComponent((JComponent)(new JLabel(strings[1])),0);
         editorLayout.createGapLabel( 15 );
         editorLayout.addComponent((JComponent)(new JLabel(strings[8])),0);
         editorLayout.createGapLabel( 15 );

         boolean plot = parameters.bool_get( strings[16], true );
         boolean grid = parameters.bool_get( strings[5], true );
         boolean pick = parameters.bool_get( strings[2], true );
         boolean line = parameters.bool_get( strings[17], true );
         boolean symbol = parameters.bool_get( strings[18], true );


         pickCheck   =  new JCheckBox( strings[23] );
         plotCheck   =  new JCheckBox( strings[25] );

         gridCheck   =  new JCheckBox( strings[21] );
         lineCheck   =  new JCheckBox( strings[10] );
         symbolCheck =  new JCheckBox( strings[26] );


         pickCheck.setSelected( pick );
         plotCheck.setSelected( plot );
         lineCheck.setSelected( line );
         gridCheck.setSelected( grid );
         symbolCheck.setSelected( symbol );

         editorLayout.addComponent( pickCheck, 0 );
         editorLayout.addComponent( plotCheck, 0 );
         editorLayout.addComponent( gridCheck, 0 );

         editorLayout.addComponent( lineCheck, 0 );
         editorLayout.addComponent( symbolCheck, 0 );

         pickCheck.addActionListener( this );
         plotCheck.addActionListener( this );

         lineCheck.addActionListener( this );
         gridCheck.addActionListener( this );
         symbolCheck.addActionListener( this );


         editorLayout.addStretch( 10 );

        }//if( editorLayout == null )

       return editorLayout;

      }//try
     catch( Exception _exc )
      {
       ExceptionMonitor.add( _exc );
       throw _exc;
      }//catch( Exception _exc )

    }//editorWidget()



   /************************************************************************************************
    ************************************************************************************************
    ************************************************************************************************/

   protected void work( Ensemble _ensemble ) throws Exception
    {

     try
      {
       ensemble = _ensemble;

       if ( !RefractionSession.getInstance().isReady()) return;

       DelayTimeData record = RefractionSession.getInstance().getDelayTimeRecord().getData();
       if ( record.picks().count()<1) {workSucceeded = false; errorMessage = strings[12]; return;}

       boolean pick = parameters.bool_get( strings[3],true );
       boolean plot = parameters.bool_get( strings[0], true );

       boolean line = parameters.bool_get( strings[6], true );
       boolean symbol = parameters.bool_get( strings[14], true );
       boolean scale = parameters.bool_get( strings[22], true );


       record.addPickPlot( _ensemble, pick, plot, line, symbol, scale );

       _ensemble.pickPlotData().addRequiredPick( strings[24] );
       _ensemble.pickPlotData().add( strings[9], Color.blue, 9, Java2D_PointSymbol.X );
      }//try
     catch( Exception _exc )
      { ExceptionMonitor.add( _exc );
        workSucceeded = false;
        errorMessage = _exc.getMessage();
      }//catch( Exception _exc )

   }//work( Ensemble )method



   /************************************************************************************************
    ************************************************************************************************
    ***********************************************************************************************/

   public int outputCount()
     { return ( 1 ); }//outputCount()


//-------------------------------------------------------------------------------------------------

   public boolean outputValid( int _idx ) throws Exception
    {
     try
      {
       if( _idx != 0 ) return( false );
       return( ensemble  != null );
      }//try
     catch( Exception _exc )
      { throw wrapException( _exc ); }

    }//outputValid( int _idx )method

//-------------------------------------------------------------------------------------------------

   public String outputName( int _idx ) throws Exception
    {
     try
      {
       if( _idx == 0 ) return( strings[11] );
      }//try
     catch( Exception _exc )
      {
       throw wrapException( _exc );
      }//catch( Exception _exc )

     return( strings[4] );

    }//outputName( int _idx )method

//-------------------------------------------------------------------------------------------------

   @Override
   public Ensemble output( int _idx ) throws Exception
    {
     try
      {
       if( _idx == 0 ) return( ensemble );
       return( null );
      }//try
     catch( Exception _exc )
      {
       throw wrapException( _exc );
      }//catch( Exception _exc )

    }//output( int _idx )method



private static final String[] strings;

   static
    {
     String[] decoded = new String[27];
     int count = decodeStrings( "", '\u000f', 16, decoded, 0 );
     decodeStrings( "", '\u0011', 35, decoded, count );
     strings = decoded;
    }

   // Splits the source into length-prefixed chunks, unmasks each chunk and stores it from position count on.
   private static int decodeStrings( String source, char firstLength, int key, String[] target, int count )
    {
     int[] mask = { 126, 64, 31, 59, 85, 22, 63 };
     int length = source.length();
     char chunkLength = firstLength;
     int pos = -1;
     if (source.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
     while( true )
      {
       pos++;
       char[] chars = source.substring( pos, pos + chunkLength ).toCharArray();
       for( int idx = 0; idx < chars.length; idx++ )
         chars[idx] = (char)( chars[idx] ^ ( key ^ mask[idx % 7] ) );
       target[count++] = new String( chars ).intern();
       pos += chunkLength;
       if( pos >= length ) return count;
       chunkLength = source.charAt( pos );
      }
    }

   private static Exception wrapException(Exception p) {
      return p;
   }


}
