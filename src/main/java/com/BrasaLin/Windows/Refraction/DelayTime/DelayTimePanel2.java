package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimePanel2 extends JSplitPane implements ActionListener {
	public DelayGraphPanel graph = new DelayGraphPanel();

	protected JTextField velocityField = new JTextField(labels[0]);

	protected JTextField delayField1 = new JTextField(labels[18]);
	protected JTextField delayField2 = new JTextField(labels[5]);
	protected JTextField delayField3 = new JTextField(labels[5]);
	protected JTextField delayField4 = new JTextField(labels[5]);

	protected JTextField depthField1 = new JTextField(labels[16]);
	protected JTextField depthField2 = new JTextField(labels[17]);
	protected JTextField depthField3 = new JTextField(labels[11]);
	protected JTextField depthField4 = new JTextField(labels[6]);
	protected JTextField depthField5 = new JTextField(labels[4]);

	private static final String[] labels;

	static {
		String[] decoded = new String[20];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true) {
			int key = 67;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0003';
								position = -1;
								break;
						}
						key = 37;
						position++;
						chunk = source.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 13;
							break;
						case 1:
							mask = 51;
							break;
						case 2:
							mask = 56;
							break;
						case 3:
							mask = 46;
							break;
						case 4:
							mask = 122;
							break;
						case 5:
							mask = 74;
							break;
						default:
							mask = 40;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public DelayTimePanel2() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setRightComponent(graph);
			setLeftComponent(createInputPanel());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void applyInputs() {
		try {
			graph.velocity = Tools_Widget.extractDouble(velocityField, 4000, 100, 20000);
			graph.delays[0] = Tools_Widget.extractDouble(delayField1, 100, 5, 5000);
			graph.delays[1] = Tools_Widget.extractDouble(delayField2, 100, 5, 5000);
			graph.delays[2] = Tools_Widget.extractDouble(delayField3, 100, 5, 5000);
			graph.delays[3] = Tools_Widget.extractDouble(delayField4, 100, 5, 5000);
			graph.times[0] = Tools_Widget.extractDouble(depthField1, 1000, 100, 20000);
			graph.times[1] = Tools_Widget.extractDouble(depthField2, 1000, graph.times[0] + 10, 20000);
			graph.times[2] = Tools_Widget.extractDouble(depthField3, 1000, graph.times[1] + 10, 20000);
			graph.times[3] = Tools_Widget.extractDouble(depthField4, 1000, graph.times[2] + 10, 20000);
			graph.times[4] = Tools_Widget.extractDouble(depthField5, 1000, graph.times[3] + 10, 20000);
			graph.hasData = true;
			graph.recompute();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createInputPanel() {
		try {
			LinearLayoutWidget box = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = box.createGridLayoutWidget(0, labels[10], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(labels[19]), velocityField);
			grid.addComponent(new JLabel(" "), row++, 1);
			grid.addSimple(row++, new JLabel(labels[2]), delayField1);
			grid.addSimple(row++, new JLabel(labels[1]), depthField1);
			grid.addComponent(new JLabel(" "), row++, 1);
			grid.addSimple(row++, new JLabel(labels[3]), delayField2);
			grid.addSimple(row++, new JLabel(labels[8]), depthField2);
			grid.addComponent(new JLabel(" "), row++, 1);
			grid.addSimple(row++, new JLabel(labels[7]), delayField3);
			grid.addSimple(row++, new JLabel(labels[15]), depthField3);
			grid.addComponent(new JLabel(" "), row++, 1);
			grid.addSimple(row++, new JLabel(labels[13]), delayField4);
			grid.addSimple(row++, new JLabel(labels[12]), depthField4);
			grid.addComponent(new JLabel(" "), row++, 1);
			grid.addSimple(row++, new JLabel(labels[14]), depthField5);

			box.addStretch(10);

			velocityField.addActionListener(this);
			delayField1.addActionListener(this);
			depthField1.addActionListener(this);
			delayField2.addActionListener(this);
			depthField2.addActionListener(this);
			delayField3.addActionListener(this);
			depthField3.addActionListener(this);
			delayField4.addActionListener(this);
			depthField4.addActionListener(this);
			depthField5.addActionListener(this);

			return box;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			System.out.println(labels[9]);
			applyInputs();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public class DelayGraphPanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener,
			MouseMotionListener, MouseListener {
		public double velocity = 10;
		public double totalDelay = 10;
		public boolean hasData = false;

		public double[] times = new double[10];
		public double[] delays = new double[10];

		public double[] cumulativeTimes = new double[10];
		public double[] spareValues = new double[10];

		protected double xScale, xOffset;
		protected double yScale, yOffset;

		protected int margin = 100;

		public DelayGraphPanel() {
			if (RefractionSession.getFlags() != null) {
				ComponentRegistry.setSessionSlots(new RefractionSession[4]);
			}
		}

		public void recompute() {
			try {
				// compute total delay
				totalDelay = 0;
				cumulativeTimes[0] = 0;
				for (int d = 0; d <= 3; ++d) {
					totalDelay += delays[d];
				}

				// compute cumulative times
				for (int d = 1; d <= 3; ++d) {
					cumulativeTimes[d] = cumulativeTimes[d - 1] - delays[d - 1];
				}
				cumulativeTimes[4] = -totalDelay;

				repaint();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void paintComponent(Graphics g) {
			try {
				long startTime = System.currentTimeMillis();

				// setup graphics
				Graphics2D g2 = (Graphics2D) g;
				int sw = getSize().width;
				int sh = getSize().height;

				// if there is no data, exit
				if (!hasData) {
					g2.setColor(Color.LIGHT_GRAY);
					g2.fillRect(0, 0, sw, sh);
					return;
				} else {
					// clear background
					g2.setColor(Color.WHITE);
					g2.fillRect(0, 0, sw, sh);

					// compute transformation
					yScale = -(sh - 2 * margin) / totalDelay;
					xScale = (sw - 2 * margin) / velocity;
					double scale = Math.min(Math.abs(xScale), Math.abs(yScale));
					xScale = scale;
					yScale = -scale;

					yOffset = sh / 2 + yScale * totalDelay / 2;
					xOffset = sw / 2 - xScale * velocity / 2;

					g2.setColor(Color.BLACK);

					g2.setStroke(new BasicStroke(3));

					// draw a horizontal line at each cumulative time
					g2.setColor(Color.GRAY);
					for (int i = 0; i <= 4; ++i) {
						drawSegment(g2, 0, cumulativeTimes[i], velocity, cumulativeTimes[i]);
					}
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		protected void drawSegment(Graphics2D g, double x1, double y1, double x2, double y2) {
			try {
				g.drawLine((int) (xScale * x1 + xOffset), (int) (yScale * y1 + yOffset),
						(int) (xScale * x2 + xOffset), (int) (yScale * y2 + yOffset));
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void componentHidden(ComponentEvent arg0) {
		}

		@Override
		public void componentMoved(ComponentEvent arg0) {
		}

		@Override
		public void componentResized(ComponentEvent arg0) {
			try {
				repaint();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void componentShown(ComponentEvent arg0) {
		}

		@Override
		public void keyPressed(KeyEvent arg0) {
		}

		@Override
		public void keyReleased(KeyEvent arg0) {
		}

		@Override
		public void keyTyped(KeyEvent arg0) {
		}

		@Override
		public void mouseClicked(MouseEvent arg0) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent arg0) {
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
		}

		@Override
		public void mouseMoved(MouseEvent arg0) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent arg0) {
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent arg0) {
		}
	}
}
