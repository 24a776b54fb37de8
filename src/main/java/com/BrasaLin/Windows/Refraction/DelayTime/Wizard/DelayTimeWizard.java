package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizard extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
  protected DelayTimeSettings settings;
  protected JList<String> sectionList = new JList<String>();
  protected JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();

  protected LinearLayoutWidget limitsPanel;
  protected JTextField limitField;
  protected JComboBox<String> limitCombo;

  protected LinearLayoutWidget levelsPanel;
  protected JTextField leftField, rightField;
  protected JComboBox<String> leftUsageCombo;

  protected LinearLayoutWidget rangePanel;
  protected JTextField lowCutField, highCutField;

  protected LinearLayoutWidget sourcePanel;
  protected JTextField sourceField;
  protected JComboBox<String> sourceUsageCombo;
  protected ComboStringListWrapper sourceList;
  protected JButton addSourceButton;
  protected ComboStringListWrapper choiceList;

  protected LinearLayoutWidget listPanel;
  protected JButton refreshButton;

  protected LinearLayoutWidget modePanel;
  protected JComboBox<String> modeCombo;

  protected boolean updating = false;

  private static int[] flowState;
  private static final String[] TEXTS;

  static
  {
    String[] strings = new String[22];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int[] state = new int[2];
    char partLength = '\u0016';
    int position = -1;
    setFlowState(state);
    int key = 93;
    boolean secondBlock = false;
    if (dataLength == 0) java.util.Arrays.fill(strings, ""); else
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 70;
            break;
          case 1:
            mask = 2;
            break;
          case 2:
            mask = 120;
            break;
          case 3:
            mask = 49;
            break;
          case 4:
            mask = 73;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 115;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      position += partLength;
      if (position < dataLength)
      {
        partLength = data.charAt(position);
        continue;
      }
      if (secondBlock)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      partLength = '\u0016';
      position = -1;
      key = 57;
      secondBlock = true;
    }
    TEXTS = strings;
  }

  public DelayTimeWizard(DelayTimeSettings settings)
  {
     super(Direction.Horizontal, 3, null);

     String[] texts = TEXTS;
     limitField = new JTextField(texts[21]);
     limitCombo = new JComboBox<String>();
     leftField = new JTextField(texts[9]);
     rightField = new JTextField(texts[9]);
     leftUsageCombo = new JComboBox<String>();
     lowCutField = new JTextField(texts[9]);
     highCutField = new JTextField(texts[16]);
     sourceField = new JTextField(texts[9]);
     sourceUsageCombo = new JComboBox<String>();
     sourceList = new ComboStringListWrapper();
     choiceList = new ComboStringListWrapper();
     modeCombo = new JComboBox<String>();

     try
     {
        this.settings = settings;

        limitsPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
        levelsPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
        sourcePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
        modePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
        listPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
        rangePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

        listPanel.addComponent(new JLabel(texts[17]), 0);
        listPanel.addComponent(choiceList, 0);
        refreshButton = listPanel.createButton(texts[10], this, 0);
        listPanel.addStretch(100);

        choiceList.setStringArray(ChoiceLists.getChoices());

        modeCombo.addItem(texts[6]);
        modeCombo.addItem(texts[19]);
        modeCombo.setSelectedIndex(0);

        modePanel.addComponent(new JLabel(texts[15]), 0);
        modePanel.addComponent(modeCombo, 0);
        modePanel.addStretch(100);

        sourcePanel.addComponent(new JLabel(texts[18]), 0);
        sourcePanel.addComponent(sourceField, 0);
        sourcePanel.createGapLabel(10);
        sourcePanel.addComponent(sourceUsageCombo, 0);
        sourcePanel.createGapLabel(10);
        sourcePanel.addComponent(new JLabel(texts[4]), 0);
        sourcePanel.addComponent(sourceList, 0);
        addSourceButton = sourcePanel.createButton(texts[12], this, 0);
        sourcePanel.addStretch(100);
        ArrayList<String> listChoices = ChoiceLists.getChoices();
        listChoices.add(0, texts[7]);
        sourceList.setStringArray(listChoices);
        initUsageCombo(sourceUsageCombo);

        rangePanel.addComponent(new JLabel(texts[0]), 0);
        rangePanel.addComponent(lowCutField, 0);
        rangePanel.addComponent(new JLabel(texts[20]), 0);
        rangePanel.addComponent(highCutField, 0);
        rangePanel.addStretch(100);

        levelsPanel.addComponent(new JLabel(texts[2]), 0);
        levelsPanel.addComponent(leftField, 0);
        levelsPanel.addComponent(new JLabel(texts[13]), 0);
        levelsPanel.addComponent(rightField, 0);
        levelsPanel.createGapLabel(10);
        levelsPanel.addComponent(leftUsageCombo, 0);
        levelsPanel.addStretch(100);
        initUsageCombo(leftUsageCombo);

        limitsPanel.addComponent(new JLabel(texts[14]), 0);
        limitsPanel.addComponent(limitField, 0);
        limitsPanel.createGapLabel(10);
        limitsPanel.addComponent(limitCombo, 0);
        limitsPanel.addStretch(100);
        initUsageCombo(limitCombo);

        cardPanel.setLayout(cardLayout);

        DefaultListModel<String> model = new DefaultListModel<String>();
        model.addElement(settings.limitsPageName);
        model.addElement(settings.levelsPageName);
        model.addElement(settings.sourcePageName);
        model.addElement(settings.modePageName);
        model.addElement(settings.listPageName);
        model.addElement(settings.rangePageName);

        cardPanel.add(limitsPanel, settings.limitsPageName);
        cardPanel.add(levelsPanel, settings.levelsPageName);
        cardPanel.add(sourcePanel, settings.sourcePageName);
        cardPanel.add(modePanel, settings.modePageName);
        cardPanel.add(listPanel, settings.listPageName);
        cardPanel.add(rangePanel, settings.rangePageName);

        sectionList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sectionList.getSelectionModel().addListSelectionListener(this);
        sectionList.setModel(model);

        LinearLayoutWidget widget = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
        widget.addComponent(new JLabel(texts[11]), 0);
        widget.addComponent(new JScrollPane(sectionList), 10);
        createGapLabel(30);

        addComponent(cardPanel, 10);

        sectionList.setSelectedIndex(0);
     }
     catch (Exception e)
     {
        ExceptionMonitor.add(e);
     }
  }

  @Override public GenericObjectListener getListener()
  {
     return null;
  }

  @Override public boolean isPageValid()
  {
     return true;
  }

  @Override public void refresh()
  {
    int[] state = getFlowState();
    try
    {
      boolean fullList = (settings.useRange && (settings.methodIndex == 0));

      updating = true;

      int index = sectionList.getSelectedIndex();

      DefaultListModel<String> model = new DefaultListModel<String>();
      model.addElement(settings.limitsPageName);
      model.addElement(settings.levelsPageName);
      model.addElement(settings.sourcePageName);
      model.addElement(settings.modePageName);
      model.addElement(settings.listPageName);

      if (fullList)
      {
        model.addElement(settings.rangePageName);
      }
      if (!fullList || state == null)
      {
        index = Math.min(index, 4);
      }

      sectionList.setModel(model);
      sectionList.setSelectedIndex(index);

      settings.currentPage = sectionList.getSelectedValue();
      cardLayout.show(cardPanel, settings.currentPage);

      updating = false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    updating = false;
    if (RefractionSession.getFlags() != null)
    {
      setFlowState(new int[2]);
    }
  }

  @Override public void onPageShown()
  {
     try
     {
       settings.dataSet = RefractionSession.getInstance().getArea();

       limitCombo.setVisible(settings.dataSet.hasShape());
       sourceUsageCombo.setVisible(settings.dataSet.hasShape());
       leftUsageCombo.setVisible(settings.dataSet.hasShape());

       if (!settings.dataSet.hasShape())
       {
          limitCombo.setSelectedIndex(0);
          sourceUsageCombo.setSelectedIndex(0);
           leftUsageCombo.setSelectedIndex(0);
       }
     }
     catch (Exception e)
     {
        ExceptionMonitor.add(e);
     }
  }

  protected void initUsageCombo(JComboBox<String> combo)
  {
     try
     {
        String[] texts = TEXTS;
        combo.addItem(texts[5]);
        combo.addItem(texts[8]);
        combo.addItem(texts[1]);
        combo.setSelectedIndex(0);
        combo.setVisible(settings.dataSet.hasShape());
     }
     catch (Exception e)
     {
        ExceptionMonitor.add(e);
     }
  }

  protected PolygonUsage getUsage(JComboBox<String> combo)
  {
     PolygonUsage value = PolygonUsage.NotUsed;

     try
     {
       if (combo.getSelectedIndex() == 1)
       {
          value = PolygonUsage.Inside;
       }
       else if (combo.getSelectedIndex() == 2)
       {
          value = PolygonUsage.Outside;
       }
     }
     catch (Exception e)
     {
        ExceptionMonitor.add(e);
     }

     return value;
  }

  @Override public void saveSettings()
  {
    try
    {
      settings.selectedChoice = choiceList.getSelectedString();
      settings.firstModeSelected = (modeCombo.getSelectedIndex() == 0);
      settings.sourceValue = Tools_Widget.extractDouble(sourceField, 1000.0, 1.0, 10000000.0);
      settings.sourceUsage = getUsage(sourceUsageCombo);
      settings.useSourceList = (sourceList.getSelectedIndex() >= 1);
      settings.sourceListName = sourceList.getSelectedString();
      settings.leftValue = Tools_Widget.extractDouble(leftField, 0.0, -1e20, 1e20);
      settings.rightValue = Tools_Widget.extractDouble(rightField, 0.0, -1e20, 1e20);
      settings.leftUsage = getUsage(leftUsageCombo);
      settings.limitValue = Tools_Widget.extractDouble(limitField, 0.0, -1e20, 1e20);
      settings.limitUsage = getUsage(limitCombo);
      settings.lowCut = Tools_Widget.extractDouble(lowCutField, 1000.0, 100.0, 20000.0);
      settings.highCut = Tools_Widget.extractDouble(highCutField, 1000.0, 100.0, 20000.0);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override public void valueChanged(ListSelectionEvent e)
  {
    try
    {
      if (updating)
      {
        return;
      }
      settings.currentPage = sectionList.getSelectedValue();
      cardLayout.show(cardPanel, settings.currentPage);
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }

  @Override public void actionPerformed(ActionEvent e)
  {
    try
    {
      RefractionSession.getInstance();

      if (e.getSource() == addSourceButton)
      {
        ArrayList<String> listChoices = ChoiceLists.getChoices();
        listChoices.add(0, TEXTS[3]);
        sourceList.setStringArray(listChoices);
      }
      else if (e.getSource() == refreshButton)
      {
        choiceList.setStringArray(ChoiceLists.getChoices());
      }
    }
    catch (Exception e1)
    {
      ExceptionMonitor.add(e1);
    }
  }

  public static void setFlowState(int[] state)
  {
    flowState = state;
  }

  public static int[] getFlowState()
  {
    return flowState;
  }

  protected class PolygonUsageComboBox extends JComboBox<String>
  {
    private static final String[] ITEMS;

    static
    {
      String[] strings = new String[3];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u000f';
      int position = -1;
      if (dataLength == 0) java.util.Arrays.fill(strings, ""); else
      while (true)
      {
        position++;
        char[] chars = data.substring(position, position + partLength).toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 115;
              break;
            case 1:
              mask = 116;
              break;
            case 2:
              mask = 31;
              break;
            case 3:
              mask = 35;
              break;
            case 4:
              mask = 106;
              break;
            case 5:
              mask = 21;
              break;
            default:
              mask = 108;
              break;
          }
          chars[index] = (char) (chars[index] ^ (82 ^ mask));
        }
        strings[count++] = new String(chars).intern();
        position += partLength;
        if (position < dataLength)
        {
          partLength = data.charAt(position);
          continue;
        }
        break;
      }
      ITEMS = strings;
    }

    public PolygonUsageComboBox()
    {
      int[] state = DelayTimeWizard.getFlowState();
      addItem(ITEMS[2]);
      addItem(ITEMS[1]);
      addItem(ITEMS[0]);
      if (state == null)
      {
        RefractionSession.setFlags(new int[4]);
      }
    }

    public PolygonUsage getUsage()
    {
      return PolygonUsage.values()[getSelectedIndex()];
    }
  }

}
