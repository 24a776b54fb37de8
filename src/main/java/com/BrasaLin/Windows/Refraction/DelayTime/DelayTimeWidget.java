package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.PickErrorEstimator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.PickGroupingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeWidget extends LinearLayoutWidget
implements ActionListener
      , GenericObjectListener.Listener
      , Messenger.Listener
{
   // data
   protected PickGroupingWidget pickWidget;
   protected JButton applyButton;
   protected JButton pickButton;
   protected JLabel distanceLabel = new JLabel("",SwingConstants.CENTER);
   protected Ensemble ensemble;
   protected PickPlaneEnum pickPlane;
   protected JTextField rangeField;
   protected JButton nullButton;
   protected JCheckBox optionCheckBox;
   protected GenericObjectListener changeBroadcaster;


   public GenericObjectListener getChangeBroadcaster() {return changeBroadcaster;}

   public DelayTimeWidget()
   {
      super(LinearLayoutWidget.Direction.Horizontal,0,null);
      rangeField = new JTextField(labels[0]);
      optionCheckBox = new JCheckBox(labels[6]);

      changeBroadcaster = new GenericObjectListener();
      try {
         RefractionSession session = RefractionSession.getInstance();

         // column 0
         pickWidget = new PickGroupingWidget();
         pickWidget.getChangeBroadcaster().addListener(this);
         addComponent(pickWidget,10);

         // column 1
         LinearLayoutWidget verticalLayout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 4,null,0);
         verticalLayout.addComponent(distanceLabel,0);
         distanceLabel.setForeground(Color.blue);
         distanceLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         applyButton = verticalLayout.createButton(labels[14],this,0);
         pickButton = verticalLayout.createButton(labels[2],this,0);

         LinearLayoutWidget subPanel = verticalLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null,0);
         subPanel.setBorder(BorderFactory.createRaisedBevelBorder());
         nullButton = subPanel.createButton(labels[3],this,0);
         subPanel.addHorzPair(new JLabel(labels[10]),0,rangeField,9);

         verticalLayout.addStretch(10);
         verticalLayout.createLabel(labels[12],SwingConstants.LEFT,0);

         verticalLayout.addStretch(10);
         subPanel = verticalLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null,0);
         subPanel.addComponent(new JLabel(labels[8]),0);
         subPanel.addComponent(new JLabel(labels[15]),0);
         subPanel.addComponent(optionCheckBox,0);
         optionCheckBox.addActionListener(this);
         optionCheckBox.setSelected(session.useBranchForTangent);

         Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
         Messenger.singleton().addListener(this);
      } catch (Exception e) {ExceptionMonitor.add(e);}
   }


    private static final String[] labels;
    // Decodes the label table from its encoded form.
    static
    {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0002';
        int position = -1;
        int key = 10;
        boolean secondPart = false;
        if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            ++position;
            char[] chars = encoded.substring(position, position+segmentLength).toCharArray();
            for (int index=0; index<chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 3; break;
                    case 1: mask = 3; break;
                    case 2: mask = 26; break;
                    case 3: mask = 57; break;
                    case 4: mask = 127; break;
                    case 5: mask = 99; break;
                    default: mask = 10; break;
                }
                chars[index] ^= (key ^ mask);
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) break;
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u001a';
            position = -1;
            key = 82;
            secondPart = true;
        }
        labels = decoded;
    }


   /**
    * Handle changes from Messenger.
    *
    * @param m Message to be handled.
    * @param object1 Argument provided by Messenger.
    * @param object2 Argument provided by Messenger.
    */
   public void handleMessenger(Messenger.Message m,Object object1,Object object2)
   {
      try {
         if (m != Messenger.Message.UpdateBranchOptionChanged) return;
         RefractionSession session = RefractionSession.getInstance();
         optionCheckBox.setSelected(session.useBranchForTangent);
      } catch (Exception e) {ExceptionMonitor.add(e);}
   }

   /**
    * Handle a notification from a <code>GenericObjectListener</code>.
    *
    * @param broadcaster The object broadcasting the change to this object.
    * @param argument Broadcaster-specific information.
    */
   public void handleGenericObjectListener(Object broadcaster,Object argument)
   {
      try {
         if (broadcaster == pickWidget) {
            changeBroadcaster.broadcast(this,null);
         }
      } catch (Exception e) {ExceptionMonitor.add(e);}
   }

   public void setPickPlane(PickPlaneEnum p)
   {
      pickPlane = p;
      pickWidget.setPickPlane(pickPlane);
      repaint();  // avoids graphic ghosts
   }

   /**
    * @param e Ensemble to be summarized.
    */
   public void setEnsemble(Ensemble e)
   {
      try {
         ensemble = e;

         pickWidget.setEnsemble(e);

         if (ensemble != null) {
            Ensemble.PredictedCoordinates crd = ensemble.predictedCoordinates();
            double r = Math.sqrt(1.e-6+crd.dx*crd.dx+crd.dy*crd.dy);
            double az = 180*Math.atan2(crd.dy,crd.dx)/3.1416;
            distanceLabel.setText(labels[7]+Integer.toString((int)(0.5+r))+labels[5]);
         } else {
            distanceLabel.setText(" ");
         }
         repaint();  // avoids graphic ghosts
      } catch (Exception e1) {ExceptionMonitor.add(e1);}
   }

   public void nullOutPicks()
   {
      try {
         if (ensemble == null) return;
         Column_Int offsetColumn = new Column_Int();
         float maxError = (float) Tools_Widget.extractDouble(rangeField,20.,5.,500.);
         EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         int pickRow = dictionary.getEntryIndex(labels[11],labels[1]);
         int offsetRow = ensemble.dictionary().getEntryIndex(labels[13],labels[9]);
         int offsetCols = 0;
         PickErrorEstimator estimator = PickErrorEstimator.getInstance();
         estimator.estimate(ensemble);
         for (int i=0; i<ensemble.traceCount(); ++i) {
            EnsembleTrace trace = ensemble.trace(i);
            EnsembleTrace.DelayTimePickError datum = trace.delayTimePickErrorData();
            if (datum.nPicks < 1) continue;
            if (!(datum.std > maxError)) continue;
            ensemble.trace(i).header().putFloat(pickRow,RefractionSession.NO_VALUE);
            long offset = ensemble.trace(i).header().getLong(offsetRow);
            offsetColumn.putLong(offsetCols++,offset);
         }

         if (offsetCols > 0) {
            RefractionSession session = RefractionSession.getInstance();
            int offsetColumnIndex = session.getData().traceTable().column_indexOfColumn(labels[4]);
            if (offsetCols >= 2) offsetColumn.sort(offsetCols);
            for (int i=0; i<offsetCols; ++i) {
               long ident = offsetColumn.getLong(i);
               session.getData().traceTable().putFloat(ident,offsetColumnIndex,RefractionSession.NO_VALUE);
            }
            session.getData().traceTable().saveCurrentSection();
            changeBroadcaster.broadcast(this,null);
         }
      } catch (Exception e1) {ExceptionMonitor.add(e1);}
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try {
      RefractionSession session = RefractionSession.getInstance();
      if (e.getSource() == optionCheckBox) {
         boolean isBranchUsedForTangent = optionCheckBox.isSelected();
         session.useBranchForTangent = isBranchUsedForTangent;
         Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged,this,null);
      } else if (e.getSource() == nullButton) {
         nullOutPicks();
      } else if (e.getSource() == pickButton) {
         int iShots = Tools_Ensemble.isShotEnsemble(ensemble);
         int iRecs = Tools_Ensemble.isReceiverEnsemble(ensemble);
         if (iShots>=1) session.pickShot(ensemble,iShots);
         if (iRecs>=1) session.pickReceiver(ensemble,iRecs);
      } else if (e.getSource() == applyButton) {
         Ensemble.PredictedCoordinates crd = ensemble.predictedCoordinates();
         double x = crd.x+crd.dx;
         double y = crd.y+crd.dy;
         int iShots = Tools_Ensemble.isShotEnsemble(ensemble);
         int iRecs = Tools_Ensemble.isReceiverEnsemble(ensemble);
         if (iRecs >= 1) session.applyReceiverCoordinates(iRecs,x,y);
         else if (iShots >= 1) session.applyShotCoordinates(iShots,x,y);
      }
      } catch (Exception e1) {ExceptionMonitor.add(e1);}
   }

}
