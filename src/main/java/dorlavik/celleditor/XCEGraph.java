/*
 * Graph cell editor: setEditorValue parses the cell's text into a Graph, copies its bounds,
 * labels, digit and interval counts, gaps, colors and font into the controls, and on the first
 * non-null value adds a parameter tab and a panel of three mode buttons to the owner's tool pane
 * and toolbar. The mode buttons call setControlMode, which first copies the page being left into
 * graph through getEditorValue and then swaps which of the three pages sits in that tab.
 * getEditorValue copies the shown page back into graph and returns its XML text, or the raw input
 * when parsing failed. Spin buttons and the color chooser call back into this class and change
 * counters and packed colors that those two methods read, while the label in the center shows a
 * preview painted by graph. setEditorOwner has to run before setEditorValue, which uses owner
 * without a null check.
 */
package dorlavik.celleditor;

import com.dorlavik.component.CColor;
import com.dorlavik.component.CColorChooser;
import com.dorlavik.component.CSpinButton;
import com.dorlavik.graph.Graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Класс панели задания параметров графика.
 */
public class XCEGraph extends JComponent implements SCellEditor, CSpinButton.SpinListener, CColorChooser.ValueListener {	// интерфейс редактора ячейки

	// различные режимы изменения параметров
	private static final int		SPIN_HIST_COUNT = 0;		// число столбцов
	/**
	 * Each SPIN_ id is given to one CSpinButton in jbInit and comes back as spinId in
	 * spinIncrement and spinDecrement, which switch on it to pick the counter and text field to
	 * change.
	 */
	private static final int		SPIN_X_DIGITS = 1;			// разряды по X
	private static final int		SPIN_Y_DIGITS = 2;			// разряды по Y
	private static final int		SPIN_X_N_SMALL = 3;			// разбиения интервалов по X
	private static final int		SPIN_Y_N_SMALL = 4;			// разбиения интервалов по Y
	private static final int		SPIN_LEFT_GAP = 5;			// отступ слева
	private static final int		SPIN_RIGHT_GAP = 6;			// отступ справа
	private static final int		SPIN_TOP_GAP = 7;			// отступ сверху
	private static final int		SPIN_BOTTOM_GAP = 8;		// отступ снизу
	private static final int		SPIN_FONT_SIZE = 9;			// размер шрифта

	// тип просматриваемых параметров
	private static final int		MODE_BASE_PARAMS = 0;		// базовые параметры графика
	/**
	 * MODE_ values are stored in paramMode, where -1 means no page has been chosen yet;
	 * setControlMode maps each value to one page panel, and getEditorValue maps it to one group of
	 * graph members.
	 */
	private static final int		MODE_COLORS = 1;			// цвета
	private static final int		MODE_FONT = 2;				// шрифт

	// различные режимы выбора цветов
	private static final int		COLOR_BACK = 0;			// цвет фона
	/**
	 * COLOR_ values are passed to onPressExpandColor by the five expand buttons and stored in
	 * colorMode, where -1 means no expand button has been pressed yet.
	 */
	private static final int		COLOR_AXIS = 1;			// цвет осей
	private static final int		COLOR_AXIS_LEG = 2;			// цвет подписей
	private static final int		COLOR_GRAPH = 3;			// цвет графика
	private static final int		COLOR_GRAPH_LINE = 4;			// цвет линий графика

	// режим коннтрола
	private int paramMode = -1;

	// режим выбора цвета
	private int colorMode = -1;

	// значения параметров графика
	private int paramHistCount = 20;
	/**
	 * These counters back the spin buttons: setEditorValue loads them from graph, the spin methods
	 * step them and rewrite the matching field, while getEditorValue parses the field text, not
	 * the counter.
	 */
	private int paramYDigits = 0;
	private int paramXDigits = 0;
	private int paramYNSmall = 1;
	private int paramXNSmall = 1;
	private int paramLeftGap = 30;
	private int paramRightGap = 10;
	private int paramTopGap = 10;
	private int paramBottomGap = 30;
	private final static double paramXMin = 0;
	private final static double paramYMax = 1;
	private final static double paramYMin = 0;
	private final static double paramXMax = 1;
	private final static double paramYStep = 0;
	private final static double paramXStep = 0;

	// цвет компонент
	private int colorBack;					// цвет фона
	/**
	 * Colors are packed ints from Color.getRGB; new Color(int) in setEditorValue and
	 * onPressExpandColor reads only the red, green and blue bits and makes the color opaque.
	 */
	private int colorAxis;					// цвет осей
	private int colorAxisLeg;				// цвет подписей
	private int colorGraph;					// цвет графика
	private int colorGraphLine;				// цвет линий графика

	// для шрифта
	private int fontSize = 10;

	// владелец данного редактора
	SCellEditorOwner owner;

	// признак первого вызова метода setValue
	private boolean setValueFirstCall = true;

	// графика
	Graph graph;

	/**
	 * The last value that did not parse; getEditorValue gives it back unchanged while graph is null.
	 */
	Object unparsedValue;

	/**
	 * This separator and jPanelToolbar1 are what setEditorValue adds to the owner's toolbar and
	 * removes again for a null value.
	 */
	private JToolBar.Separator sep1 = new JToolBar.Separator();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Fills the center of this component; its icon is the preview image that
	 * jLabel1_componentResized paints from graph.
	 */
	JLabel jLabel1 = new JLabel();
	Border border1;
	BorderLayout borderLayout2 = new BorderLayout();
	Border border2;
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout4 = new BorderLayout();
	Border border3;
	JPanel jPanel3 = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldYMax = new JTextField();
	JLabel jLabel3 = new JLabel();
	JTextField jTextFieldYMin = new JTextField();
	JLabel jLabel4 = new JLabel();
	JTextField jTextFieldXMax = new JTextField();
	JLabel jLabel5 = new JLabel();
	JTextField jTextFieldXMin = new JTextField();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	JPanel jPanel5 = new JPanel();
	GridLayout gridLayout2 = new GridLayout();
	Border border4;
	TitledBorder titledBorder1;
	JLabel jLabel6 = new JLabel();
	JTextField jTextFieldYHeader = new JTextField();
	JLabel jLabel7 = new JLabel();
	JTextField jTextFieldXHeader = new JTextField();
	JPanel jPanel6 = new JPanel();
	JLabel jLabelHistCount = new JLabel();
	GridLayout gridLayout3 = new GridLayout();
	JPanel jPanel7 = new JPanel();
	BorderLayout borderLayout6 = new BorderLayout();
	JTextField jTextFieldHistCount = new JTextField();
	JPanel jPanel8 = new JPanel();
	BorderLayout borderLayout7 = new BorderLayout();
	JPanel jPanel9 = new JPanel();
	Border border5;
	TitledBorder titledBorder2;
	JPanel jPanel10 = new JPanel();
	BorderLayout borderLayout9 = new BorderLayout();
	GridLayout gridLayout4 = new GridLayout();
	JLabel jLabel8 = new JLabel();
	JTextField jTextFieldYDigits = new JTextField();
	JLabel jLabel9 = new JLabel();
	JTextField jTextFieldYStep = new JTextField();
	JLabel jLabel10 = new JLabel();
	JTextField jTextFieldXDigits = new JTextField();
	JLabel jLabel11 = new JLabel();
	JTextField jTextFieldXStep = new JTextField();
	JPanel jPanel11 = new JPanel();
	BorderLayout borderLayout8 = new BorderLayout();
	JLabel jLabel12 = new JLabel();
	JPanel jPanel12 = new JPanel();
	GridLayout gridLayout5 = new GridLayout();
	JLabel jLabel13 = new JLabel();
	JTextField jTextFieldYNSmall = new JTextField();
	JLabel jLabel14 = new JLabel();
	JTextField jTextFieldXNSmall = new JTextField();
	Border border6;
	JPanel jPanel13 = new JPanel();
	BorderLayout borderLayout10 = new BorderLayout();
	JPanel jPanel14 = new JPanel();
	BorderLayout borderLayout11 = new BorderLayout();
	JPanel jPanel15 = new JPanel();
	BorderLayout borderLayout12 = new BorderLayout();
	JPanel jPanel16 = new JPanel();
	BorderLayout borderLayout13 = new BorderLayout();
	/**
	 * jPanelControls1, jPanelControls2 and jPanelControls3 are the base, color and font pages;
	 * setControlMode keeps at most one of them inside jPanelControls.
	 */
	JPanel jPanelControls1 = new JPanel();
	BorderLayout borderLayout14 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel17 = new JPanel();
	BorderLayout borderLayout15 = new BorderLayout();
	JPanel jPanel18 = new JPanel();
	BorderLayout borderLayout16 = new BorderLayout();
	Border border7;
	TitledBorder titledBorder3;
	JPanel jPanel19 = new JPanel();
	GridLayout gridLayout6 = new GridLayout();
	JLabel jLabel15 = new JLabel();
	JPanel jPanel20 = new JPanel();
	JLabel jLabel16 = new JLabel();
	JPanel jPanel21 = new JPanel();
	JLabel jLabel17 = new JLabel();
	JPanel jPanel22 = new JPanel();
	JLabel jLabel18 = new JLabel();
	JPanel jPanel23 = new JPanel();
	BorderLayout borderLayout17 = new BorderLayout();
	BorderLayout borderLayout18 = new BorderLayout();
	BorderLayout borderLayout19 = new BorderLayout();
	BorderLayout borderLayout20 = new BorderLayout();
	JTextField jTextFieldLeftGap = new JTextField();
	JTextField jTextFieldRightGap = new JTextField();
	JTextField jTextFieldTopGap = new JTextField();
	JTextField jTextFieldBottomGap = new JTextField();
	/**
	 * Holds the three mode buttons in a grid; setEditorValue fixes its size from the owner toolbar
	 * height.
	 */
	JPanel jPanelToolbar1 = new JPanel();
	GridLayout gridLayout7 = new GridLayout();
	JToggleButton jToggleButtonBaseParam = new JToggleButton();
	JToggleButton jToggleButtonColors = new JToggleButton();
	/**
	 * Makes the three mode buttons mutually exclusive, so exactly the active mode shows as pressed
	 * once one has been chosen.
	 */
	ButtonGroup modeButtonGroup = new ButtonGroup();
	JPanel jPanelControls2 = new JPanel();
	BorderLayout borderLayout21 = new BorderLayout();
	/**
	 * The tab added to the owner's tool pane; it stays empty until a mode button is pressed, since
	 * paramMode starts at -1 and no page is added before setControlMode runs.
	 */
	JPanel jPanelControls = new JPanel();
	Border border8;
	Border border9;
	Border border10;
	Border border11;
	Border border12;
	BorderLayout borderLayout32 = new BorderLayout();
	JScrollPane jScrollPane3 = new JScrollPane();
	JPanel jPanel30 = new JPanel();
	BorderLayout borderLayout33 = new BorderLayout();
	/**
	 * Hidden at start; onPressExpandColor shows it while one color's expand button is down and
	 * hides it when that button is released.
	 */
	JPanel jPanelColorChooser = new JPanel();
	CColorChooser colorChooser = new CColorChooser(1);
	BorderLayout borderLayout30 = new BorderLayout();
	JLabel jLabel19 = new JLabel();
	/**
	 * The five color toggles are not in a ButtonGroup: onPressExpandColor deselects the previous
	 * one itself, and colorChanged picks the target color from whichever one is selected.
	 */
	JToggleButton jToggleButtonAxisColor = new JToggleButton();
	JPanel jPanelGraphColor = new JPanel();
	JToggleButton jToggleButtonAxisLegColor = new JToggleButton();
	BorderLayout borderLayout31 = new BorderLayout();
	JToggleButton jToggleButtonGraphColor = new JToggleButton();
	JToggleButton jToggleButtonBackColor = new JToggleButton();
	JToggleButton jToggleButtonGraphLineColor = new JToggleButton();
	JPanel jPanelAxisColor = new JPanel();
	JLabel jLabel23 = new JLabel();
	JPanel jPanel29 = new JPanel();
	GridLayout gridLayout8 = new GridLayout();
	JLabel jLabel22 = new JLabel();
	JPanel jPanel28 = new JPanel();
	JLabel jLabel21 = new JLabel();
	JPanel jPanel27 = new JPanel();
	JLabel jLabel20 = new JLabel();
	JPanel jPanel26 = new JPanel();
	JPanel jPanel25 = new JPanel();
	JPanel jPanel24 = new JPanel();
	JPanel jPanelGraphLineColor = new JPanel();
	JPanel jPanelAxisLegColor = new JPanel();
	BorderLayout borderLayout29 = new BorderLayout();
	BorderLayout borderLayout28 = new BorderLayout();
	BorderLayout borderLayout27 = new BorderLayout();
	BorderLayout borderLayout26 = new BorderLayout();
	BorderLayout borderLayout25 = new BorderLayout();
	BorderLayout borderLayout24 = new BorderLayout();
	BorderLayout borderLayout23 = new BorderLayout();
	JPanel jPanelBackColor = new JPanel();
	BorderLayout borderLayout22 = new BorderLayout();
	JPanel jPanelControls3 = new JPanel();
	BorderLayout borderLayout34 = new BorderLayout();
	JScrollPane jScrollPane2 = new JScrollPane();
	JPanel jPanel33 = new JPanel();
	BorderLayout borderLayout37 = new BorderLayout();
	JPanel jPanel32 = new JPanel();
	JPanel jPanel31 = new JPanel();
	BorderLayout borderLayout36 = new BorderLayout();
	BorderLayout borderLayout35 = new BorderLayout();
	/**
	 * Made editable in jbInit, so setSelectedItem in setEditorValue still shows a font name that
	 * is not among the installed families.
	 */
	JComboBox<String> jComboBoxFonts = new JComboBox<String>();
	JPanel jPanel34 = new JPanel();
	BorderLayout borderLayout38 = new BorderLayout();
	JTextField jTextFieldFontSize = new JTextField();
	JPanel jPanel35 = new JPanel();
	JToggleButton jToggleButtonFBold = new JToggleButton();
	BorderLayout borderLayout39 = new BorderLayout();
	JPanel jPanel36 = new JPanel();
	BorderLayout borderLayout40 = new BorderLayout();
	JToggleButton jToggleButtonFItalic = new JToggleButton();
	JToggleButton jToggleButtonFont = new JToggleButton();

	// установка владельца редактора
	public void setEditorOwner(SCellEditorOwner owner) {
		this.owner = owner;
	}

	// установка значения для редактора
	public void setEditorValue(Object value) {
		// вкладка с редактором параметров
		JTabbedPane jOwnerTabbedPane = owner.getEditorToolPane();
		// панель с кнопками быстрого редактирования
		JToolBar ownerToolBar = owner.getEditorToolBar();
		// A null value takes the tab, separator and toolbar panel off the owner. setValueFirstCall
		// is set again, so a later non-null value adds them again.
		if(value == null) {
			// значение пустое, сокрытие панели редактирования параметров
			// удаляем все панели быстрого редактирования
			setValueFirstCall = true;
			jOwnerTabbedPane.remove(jPanelControls);
			ownerToolBar.remove(sep1);
			ownerToolBar.remove(jPanelToolbar1);
		} else {
			// отображение параметров изображения
			if(setValueFirstCall) {
				setValueFirstCall = false;
				// добавляем на владельца редактора свою вкладку
				jOwnerTabbedPane.add("Параметры", jPanelControls);
				// устанавливаем размеры для панели быстрого редактирования
				Insets insets = ownerToolBar.getBorder().getBorderInsets(ownerToolBar);
				// Toolbar height minus its border insets gives the button size; before the toolbar
				// is laid out its height can be below 20, so the preferred height is used instead.
				int h = ownerToolBar.getSize().height - insets.top - insets.bottom;
				if(h < 20)
					h = ownerToolBar.getPreferredSize().height - insets.top - insets.bottom;
				// One square cell per button: with three buttons and h = 26 the panel is fixed at
				// 78 by 26, and because minimum equals maximum the toolbar cannot stretch it.
				Dimension dim = new Dimension(jPanelToolbar1.getComponentCount() * h, h);
				jPanelToolbar1.setMinimumSize(dim);
				jPanelToolbar1.setMaximumSize(dim);
				// добавляем на владельца редактора свои кнопки быстрого редактирования
				ownerToolBar.add(sep1);
				ownerToolBar.add(jPanelToolbar1);
			}
				// установка имеющегося значения
				try {
					// разборка значения
					graph = new Graph("" + value);
					// установка на панель параметров разметки
					jTextFieldXMin.setText("" + graph.xMin);
					jTextFieldXMax.setText("" + graph.xMax);
					jTextFieldYMin.setText("" + graph.yMin);
					jTextFieldYMax.setText("" + graph.yMax);
					jTextFieldXHeader.setText("" + graph.aXHeader);
					jTextFieldYHeader.setText("" + graph.aYHeader);
					jTextFieldXStep.setText("" + graph.aXStep);
					jTextFieldYStep.setText("" + graph.aYStep);
					// Counters are loaded together with their text so that later spin steps start
					// from the parsed values rather than the defaults or an earlier cell.
					paramXDigits = graph.aXDigits;
					jTextFieldXDigits.setText("" + paramXDigits);
					paramYDigits = graph.aYDigits;
					jTextFieldYDigits.setText("" + paramYDigits);
					paramXNSmall = graph.aXNSmall;
					jTextFieldXNSmall.setText("" + paramXNSmall);
					paramYNSmall = graph.aYNSmall;
					jTextFieldYNSmall.setText("" + paramYNSmall);
					// рамки графика
					paramLeftGap = graph.leftGap;
					jTextFieldLeftGap.setText("" + paramLeftGap);
					paramRightGap = graph.rightGap;
					jTextFieldRightGap.setText("" + paramRightGap);
					paramTopGap = graph.topGap;
					jTextFieldTopGap.setText("" + paramTopGap);
					paramBottomGap = graph.bottomGap;
					jTextFieldBottomGap.setText("" + paramBottomGap);
					// цвета графика
					colorBack = graph.backColor;
					// The swatch shows the color, while the int is kept separately because
					// getEditorValue writes the ints back into graph, not the panel backgrounds.
					jPanelBackColor.setBackground(new Color(colorBack));
					colorAxis = graph.axisColor;
					jPanelAxisColor.setBackground(new Color(colorAxis));
					colorAxisLeg = graph.axisLegColor;
					jPanelAxisLegColor.setBackground(new Color(colorAxisLeg));
					colorGraph = graph.graphColor;
					jPanelGraphColor.setBackground(new Color(colorGraph));
					colorGraphLine = graph.graphLineColor;
					jPanelGraphLineColor.setBackground(new Color(colorGraphLine));
					// шрифт
					jComboBoxFonts.setSelectedItem("" + graph.fontName);
					fontSize = graph.fontSize;
					jTextFieldFontSize.setText("" + fontSize);
					// fontStyle is a Font style bit set: 3 (bold plus italic) selects both
					// toggles, 2 selects only italic, 0 neither.
					jToggleButtonFBold.setSelected((graph.fontStyle & Font.BOLD) != 0);
					jToggleButtonFItalic.setSelected((graph.fontStyle & Font.ITALIC) != 0);
				} catch(Exception ex) {
					// On a parse failure graph becomes null, so getEditorValue returns the raw
					// input and the preview is not redrawn; controls keep whatever text they held
					// or had been given before the failure.
					ex.printStackTrace();
					graph = null;
					unparsedValue = value;
				}
		}
		// перерисовка изображения графика
		jLabel1_componentResized(null);
	}

	// получение значения из редактора
	public Object getEditorValue() {
		// Both fields are null before any setEditorValue call, so null is returned then.
		if(graph == null)
			return unparsedValue;
		// Only the page currently shown is copied into graph. Values edited on another page were
		// copied into graph when that page was left. While paramMode is still -1,
		// nothing is copied and graph is serialized as parsed.
		switch(paramMode) {
			// Each field has its own try so one bad entry does not stop the rest: "abc" in X Max
			// leaves xMax and aXX2 as they were while the other bounds are still applied.
			case MODE_BASE_PARAMS:
				// границы
				try {
					// The lower X bound is also copied into aXX1 and aYX, and the Y bounds below
					// into aYY1, aXY and aYY2, so these members follow the edited bounds.
					graph.xMin = Double.parseDouble(jTextFieldXMin.getText());
					graph.aXX1 = graph.xMin;
					graph.aYX = graph.xMin;
				} catch(Exception ex) {
				}
				try {
					graph.yMin = Double.parseDouble(jTextFieldYMin.getText());
					graph.aYY1 = graph.yMin;
					graph.aXY = graph.yMin;
				} catch(Exception ex) {
				}
				try {
					graph.xMax = Double.parseDouble(jTextFieldXMax.getText());
					graph.aXX2 = graph.xMax;
				} catch(Exception ex) {
				}
				try {
					graph.yMax = Double.parseDouble(jTextFieldYMax.getText());
					graph.aYY2 = graph.yMax;
				} catch(Exception ex) {
				}
				// настройки графика
				try {
					// Header text is taken as typed, an empty field included.
					graph.aXHeader = jTextFieldXHeader.getText();
				} catch(Exception ex) {
				}
				try {
					graph.aYHeader = jTextFieldYHeader.getText();
				} catch(Exception ex) {
				}
				try {
					graph.aXStep = Double.parseDouble(jTextFieldXStep.getText());
				} catch(Exception ex) {
				}
				try {
					graph.aYStep = Double.parseDouble(jTextFieldYStep.getText());
				} catch(Exception ex) {
				}
				try {
					// Byte.parseByte accepts only -128 to 127, so a digit count stepped above 127
					// by its spin button fails here and graph keeps its previous value.
					graph.aXDigits = Byte.parseByte(jTextFieldXDigits.getText());
				} catch(Exception ex) {
				}
				try {
					graph.aYDigits = Byte.parseByte(jTextFieldYDigits.getText());
				} catch(Exception ex) {
				}
				try {
					graph.aXNSmall = Byte.parseByte(jTextFieldXNSmall.getText());
				} catch(Exception ex) {
				}
				try {
					graph.aYNSmall = Byte.parseByte(jTextFieldYNSmall.getText());
				} catch(Exception ex) {
				}
				// рамки графика
				try {
					// Gaps accept any int the field parses to, negative ones included; the lower
					// bound of 0 is kept only by spinDecrement.
					graph.leftGap = Integer.parseInt(jTextFieldLeftGap.getText());
				} catch(Exception ex) {
				}
				try {
					graph.rightGap = Integer.parseInt(jTextFieldRightGap.getText());
				} catch(Exception ex) {
				}
				try {
					graph.topGap = Integer.parseInt(jTextFieldTopGap.getText());
				} catch(Exception ex) {
				}
				try {
					graph.bottomGap = Integer.parseInt(jTextFieldBottomGap.getText());
				} catch(Exception ex) {
				}
				break;
			// Colors come from the int fields set by setEditorValue and colorChanged, never from a
			// text field, so no parsing can fail here.
			case MODE_COLORS:
				// получение значений цвета
				graph.backColor = colorBack;
				graph.axisColor = colorAxis;
				graph.axisLegColor = colorAxisLeg;
				graph.graphColor = colorGraph;
				graph.graphLineColor = colorGraphLine;
				break;
			case MODE_FONT:
				// получение парметров шрифта
				graph.fontName = "" + jComboBoxFonts.getSelectedItem();
				try {
					// Font size has no lower bound here; the limit of 6 is kept only by
					// spinDecrement.
					graph.fontSize = Integer.parseInt(jTextFieldFontSize.getText());
				} catch(Exception ex) {
				}
				// Only the bold and italic bits are changed and any other bits of fontStyle are
				// kept. Example: fontStyle 3 with bold off gives 3 & ~1 = 2.
				if(jToggleButtonFBold.isSelected()) {
					graph.fontStyle |= Font.BOLD;
				} else {
					graph.fontStyle &= ~Font.BOLD;
				}
				if(jToggleButtonFItalic.isSelected()) {
					graph.fontStyle |= Font.ITALIC;
				} else {
					graph.fontStyle &= ~Font.ITALIC;
				}
				break;
		}
		// Serializes graph after the copy; setControlMode calls this method just for the copy and
		// drops the returned string.
		return graph.toXmlString();
	}

	// перезапрос фокуса у редактора
	public void requestEditorFocus() {
	}

	// увеличение значения SpinButton
	public void spinIncrement(int spinId) {
		// Each case steps its counter and rewrites the field from it, with no upper limit, so text
		// typed by hand since the last load is replaced by the counter plus one.
		switch(spinId) {
			case SPIN_X_DIGITS:
				paramXDigits++;
				jTextFieldXDigits.setText("" + paramXDigits);
				break;
			case SPIN_Y_DIGITS:
				paramYDigits++;
				jTextFieldYDigits.setText("" + paramYDigits);
				break;
			case SPIN_X_N_SMALL:
				paramXNSmall++;
				jTextFieldXNSmall.setText("" + paramXNSmall);
				break;
			case SPIN_Y_N_SMALL:
				paramYNSmall++;
				jTextFieldYNSmall.setText("" + paramYNSmall);
				break;
			case SPIN_LEFT_GAP:
				paramLeftGap++;
				jTextFieldLeftGap.setText("" + paramLeftGap);
				break;
			case SPIN_RIGHT_GAP:
				paramRightGap++;
				jTextFieldRightGap.setText("" + paramRightGap);
				break;
			case SPIN_TOP_GAP:
				paramTopGap++;
				jTextFieldTopGap.setText("" + paramTopGap);
				break;
			case SPIN_BOTTOM_GAP:
				paramBottomGap++;
				jTextFieldBottomGap.setText("" + paramBottomGap);
				break;
			case SPIN_FONT_SIZE:
				fontSize++;
				jTextFieldFontSize.setText("" + fontSize);
				break;
		}
	}

	// уменьшение значения SpinButton
	public void spinDecrement(int spinId) {
		// Lower limits are 0 for digits and gaps, 1 for interval splits and 6 for font size; at
		// the limit neither counter nor text changes, so fontSize 6 stays 6.
		switch(spinId) {
			case SPIN_X_DIGITS:
				if(paramXDigits > 0) {
					paramXDigits--;
					jTextFieldXDigits.setText("" + paramXDigits);
				}
				break;
			case SPIN_Y_DIGITS:
				if(paramYDigits > 0) {
					paramYDigits--;
					jTextFieldYDigits.setText("" + paramYDigits);
				}
				break;
			case SPIN_X_N_SMALL:
				if(paramXNSmall > 1) {
					paramXNSmall--;
					jTextFieldXNSmall.setText("" + paramXNSmall);
				}
				break;
			case SPIN_Y_N_SMALL:
				if(paramYNSmall > 1) {
					paramYNSmall--;
					jTextFieldYNSmall.setText("" + paramYNSmall);
				}
				break;
			case SPIN_LEFT_GAP:
				if(paramLeftGap > 0) {
					paramLeftGap--;
					jTextFieldLeftGap.setText("" + paramLeftGap);
				}
				break;
			case SPIN_RIGHT_GAP:
				if(paramRightGap > 0) {
					paramRightGap--;
					jTextFieldRightGap.setText("" + paramRightGap);
				}
				break;
			case SPIN_TOP_GAP:
				if(paramTopGap > 0) {
					paramTopGap--;
					jTextFieldTopGap.setText("" + paramTopGap);
				}
				break;
			case SPIN_BOTTOM_GAP:
				if(paramBottomGap > 0) {
					paramBottomGap--;
					jTextFieldBottomGap.setText("" + paramBottomGap);
				}
				break;
			case SPIN_FONT_SIZE:
				if(fontSize > 6) {
					fontSize--;
					jTextFieldFontSize.setText("" + fontSize);
				}
				break;
		}
	}

	// окончание работы с SpinButton
	public void spinFinished(int spinId) {
	}

	// изменение значения цвета
	public void colorChanged(int componentId, CColor value) {
		// getRGB gives the packed int form kept in the color fields and later copied into graph by
		// getEditorValue.
		Color color = value.getRGBColor();
		int i = color.getRGB();
		// The target is the first selected toggle in this order; onPressExpandColor keeps at most
		// one of them selected, and with none selected the change is dropped.
		if(jToggleButtonBackColor.isSelected()) {
			colorBack = i;
			jPanelBackColor.setBackground(color);
		} else if(jToggleButtonAxisColor.isSelected()) {
			colorAxis = i;
			jPanelAxisColor.setBackground(color);
		} else if(jToggleButtonAxisLegColor.isSelected()) {
			colorAxisLeg = i;
			jPanelAxisLegColor.setBackground(color);
		} else if(jToggleButtonGraphColor.isSelected()) {
			colorGraph = i;
			jPanelGraphColor.setBackground(color);
		} else if(jToggleButtonGraphLineColor.isSelected()) {
			colorGraphLine = i;
			jPanelGraphLineColor.setBackground(color);
		}
	}

	// окончание изменения цвета
	public void colorChangeFinished(int componentId) {
	}

	// конструктор
	public XCEGraph() {
		// конструируем панель
		try {
			// конструируем компоненты
			jbInit();
			// получаем все шрифты
			String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			// Font families are added after jbInit has built the combo, and before its preferred
			// height is read below, so that height reflects the filled list.
			for(int i = 0; i < fontList.length; i++) {
				jComboBoxFonts.addItem(fontList[i]);
			}
			// The size field takes the combo's preferred height so both sit level in the font row;
			// its width stays the 40 set in jbInit.
			jTextFieldFontSize.setPreferredSize(new Dimension(
							jTextFieldFontSize.getPreferredSize().width,
							jComboBoxFonts.getPreferredSize().height));
		} catch(Exception e) {
			// A failure here is only printed; the component is still created, possibly with some
			// controls not built or not placed.
			e.printStackTrace();
		}
	}

	// построение компонентов
	private void jbInit() throws Exception {
		// Frame of the preview label.
		border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
		border7 = BorderFactory.createEmptyBorder();
		titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Отступы");
		border8 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		border9 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		border10 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		border11 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		border12 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		setLayout(borderLayout1);

		jLabel1.setBorder(border1);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		// Resizing the preview label repaints the graph image at the new size.
		jLabel1.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				jLabel1_componentResized(e);
			}
		});
		jPanelControls1.setLayout(borderLayout14);
		jPanel17.setLayout(borderLayout15);
		jPanel18.setLayout(borderLayout16);
		jPanel18.setBorder(titledBorder3);
		jPanel19.setLayout(gridLayout6);
		gridLayout6.setColumns(2);
		gridLayout6.setRows(2);
		jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel15.setText("слева: ");
		jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel16.setText("снизу: ");
		jLabel17.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel17.setText("сверху: ");
		jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel18.setText("справа: ");
		jPanel23.setLayout(borderLayout17);
		jPanel22.setLayout(borderLayout18);
		jPanel21.setLayout(borderLayout19);
		jPanel20.setLayout(borderLayout20);
		jTextFieldLeftGap.setText("" + paramLeftGap);
		jTextFieldLeftGap.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRightGap.setText("" + paramRightGap);
		jTextFieldRightGap.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTopGap.setText("" + paramTopGap);
		jTextFieldTopGap.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldBottomGap.setText("" + paramBottomGap);
		jTextFieldBottomGap.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelToolbar1.setLayout(gridLayout7);
		jToggleButtonBaseParam.setPreferredSize(new Dimension(25, 25));
		// The three mode buttons call setControlMode, which copies the page being left into graph
		// before showing the chosen one.
		jToggleButtonBaseParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setControlMode(MODE_BASE_PARAMS);
			}
		});
		jToggleButtonColors.setPreferredSize(new Dimension(25, 25));
		jToggleButtonColors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setControlMode(MODE_COLORS);
			}
		});
		jPanelControls2.setLayout(borderLayout21);
		jPanelControls.setLayout(borderLayout32);
		jPanel30.setLayout(borderLayout33);
		jPanelColorChooser.setLayout(borderLayout30);
		jPanelColorChooser.setVisible(false);
		jLabel19.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel19.setText("Цвет фона: ");
		jToggleButtonAxisColor.setPreferredSize(new Dimension(25, 25));
		// Every color toggle starts with the expand icon; onPressExpandColor swaps it for the
		// collapse icon while that color is open.
		jToggleButtonAxisColor.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/btnExpand.png")));
		jToggleButtonAxisColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPressExpandColor(COLOR_AXIS);
			}
		});
		jPanelGraphColor.setBorder(border11);
		jPanelGraphColor.setLayout(borderLayout29);
		jToggleButtonAxisLegColor.setPreferredSize(new Dimension(25, 25));
		jToggleButtonAxisLegColor.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/btnExpand.png")));
		jToggleButtonAxisLegColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPressExpandColor(COLOR_AXIS_LEG);
			}
		});
		jToggleButtonGraphColor.setPreferredSize(new Dimension(25, 25));
		jToggleButtonGraphColor.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/btnExpand.png")));
		jToggleButtonGraphColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPressExpandColor(COLOR_GRAPH);
			}
		});
		jToggleButtonBackColor.setPreferredSize(new Dimension(25, 25));
		jToggleButtonBackColor.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/btnExpand.png")));
		jToggleButtonBackColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPressExpandColor(COLOR_BACK);
			}
		});
		jToggleButtonGraphLineColor.setPreferredSize(new Dimension(25, 25));
		jToggleButtonGraphLineColor.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/btnExpand.png")));
		jToggleButtonGraphLineColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPressExpandColor(COLOR_GRAPH_LINE);
			}
		});
		jPanelAxisColor.setLayout(borderLayout28);
		jPanelAxisColor.setBorder(border9);
		jLabel23.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel23.setText("Цвет осей: ");
		jPanel29.setLayout(borderLayout22);
		gridLayout8.setColumns(2);
		gridLayout8.setRows(5);
		jLabel22.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel22.setText("Цвет подписей: ");
		jPanel28.setLayout(borderLayout23);
		jLabel21.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel21.setText("Цвет графика: ");
		jPanel27.setLayout(borderLayout24);
		jLabel20.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel20.setText("Цвет линий графика: ");
		jPanel26.setLayout(borderLayout25);
		jPanel25.setLayout(borderLayout26);
		jPanel24.setLayout(gridLayout8);
		jPanelGraphLineColor.setBorder(border12);
		jPanelGraphLineColor.setLayout(borderLayout31);
		jPanelAxisLegColor.setBorder(border10);
		// Red only until setEditorValue sets the parsed back color.
		jPanelBackColor.setBackground(Color.red);
		jPanelBackColor.setBorder(border8);
		jPanelBackColor.setLayout(borderLayout27);
		jPanelControls3.setLayout(borderLayout34);
		jScrollPane2.setBorder(null);
		jPanel33.setLayout(borderLayout37);
		jPanel32.setLayout(borderLayout36);
		jPanel31.setLayout(borderLayout35);
		jPanel34.setLayout(borderLayout38);
		jTextFieldFontSize.setPreferredSize(new Dimension(40, 21));
		jTextFieldFontSize.setText("" + fontSize);
		jTextFieldFontSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jToggleButtonFBold.setPreferredSize(new Dimension(25, 25));
		jToggleButtonFBold.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/textBold.png")));
		jPanel35.setLayout(borderLayout39);
		jPanel36.setLayout(borderLayout40);
		jToggleButtonFItalic.setPreferredSize(new Dimension(25, 25));
		jToggleButtonFItalic.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/textItalic.png")));
		jToggleButtonFont.setPreferredSize(new Dimension(25, 25));
		jToggleButtonFont.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setControlMode(MODE_FONT);
			}
		});
		jComboBoxFonts.setEditable(true);

		// The preview fills this component; the pages are parented elsewhere and reach the owner
		// through jPanelControls.
		add(jLabel1, BorderLayout.CENTER);
		// панель базовых параметров графика
		jPanel1.setLayout(borderLayout3);
		border2 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		border3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Диапазон визуализации");
		border4 = BorderFactory.createEmptyBorder();
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Подписи");
		border5 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
		titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Параметры разметки");
		border6 = BorderFactory.createEmptyBorder(5, 0, 0, 0);
		jPanel2.setLayout(borderLayout4);
		jPanel2.setBorder(border3);
		jPanel3.setLayout(gridLayout1);
		gridLayout1.setColumns(2);
		gridLayout1.setRows(2);
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("X Min: ");
		jTextFieldYMax.setText("1.0");
		jTextFieldYMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText("Y Max: ");
		jTextFieldYMin.setText("0.0");
		jTextFieldYMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldXMax.setText("1.0");
		jTextFieldXMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setText("X Max: ");
		jTextFieldXMin.setText("0.0");
		jTextFieldXMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setText("Y Min: ");
		jPanel4.setLayout(borderLayout5);
		jPanel5.setLayout(gridLayout2);
		gridLayout2.setRows(2);
		jPanel5.setBorder(titledBorder1);
		jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel6.setText("Ось Y: ");
		jTextFieldYHeader.setText("y");
		jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel7.setText("Ось X: ");
		jTextFieldXHeader.setText("x");
		jPanel6.setLayout(gridLayout3);
		jLabelHistCount.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelHistCount.setText("Число столбцов: ");
		jPanel7.setLayout(borderLayout6);
		jTextFieldHistCount.setText("20");
		jTextFieldHistCount.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel8.setLayout(borderLayout7);
		jPanel9.setBorder(titledBorder2);
		jPanel9.setLayout(borderLayout9);
		jPanel10.setLayout(gridLayout4);
		gridLayout4.setColumns(2);
		gridLayout4.setRows(2);
		jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel8.setText("Шаг по X: ");
		jTextFieldYDigits.setText("" + paramYDigits);
		jTextFieldYDigits.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel9.setText("Разряды Y: ");
		jTextFieldYStep.setText("0.0");
		jTextFieldYStep.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel10.setText("Шаг по Y: ");
		jTextFieldXDigits.setToolTipText("");
		jTextFieldXDigits.setText("" + paramXDigits);
		jTextFieldXDigits.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel11.setText("Разряды X: ");
		jTextFieldXStep.setText("0.0");
		jTextFieldXStep.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel11.setLayout(borderLayout8);
		jLabel12.setText("Разбиения интервалов разметки");
		jPanel12.setLayout(gridLayout5);
		gridLayout5.setColumns(2);
		jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel13.setText("по X: ");
		jTextFieldYNSmall.setText("" + paramYNSmall);
		jTextFieldYNSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel14.setText("по Y: ");
		jTextFieldXNSmall.setText("" + paramXNSmall);
		jTextFieldXNSmall.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel11.setBorder(border6);
		jPanel13.setLayout(borderLayout10);
		jPanel14.setLayout(borderLayout11);
		jPanel15.setLayout(borderLayout12);
		jPanel16.setLayout(borderLayout13);

		jPanel3.add(jLabel2, null);
		jPanel3.add(jTextFieldXMin, null);
		jPanel3.add(jLabel5, null);
		jPanel3.add(jTextFieldXMax, null);
		jPanel3.add(jLabel4, null);
		jPanel3.add(jTextFieldYMin, null);
		jPanel3.add(jLabel3, null);
		jPanel3.add(jTextFieldYMax, null);
		jPanel2.add(jPanel3, BorderLayout.CENTER);
		jPanel6.add(jLabelHistCount, null);
		jPanel6.add(jPanel7, null);
		jPanel7.add(jTextFieldHistCount, BorderLayout.CENTER);
		// Each CSpinButton gets its SPIN_ id and this class as listener; the id selects the case
		// in spinIncrement and spinDecrement.
		CSpinButton spinHistCount = new CSpinButton(SPIN_HIST_COUNT, this);
		jPanel7.add(spinHistCount, BorderLayout.EAST);
		jPanel1.add(jPanel4, BorderLayout.CENTER);
		jPanel4.add(jPanel5, BorderLayout.NORTH);
		jPanel5.add(jLabel7, null);
		jPanel5.add(jTextFieldXHeader, null);
		jPanel5.add(jLabel6, null);
		jPanel5.add(jTextFieldYHeader, null);
		jPanel4.add(jPanel8, BorderLayout.CENTER);
		jPanel8.add(jPanel9, BorderLayout.NORTH);
		jPanel9.add(jPanel10, BorderLayout.CENTER);
		jPanel10.add(jLabel8, null);
		jPanel10.add(jTextFieldXStep, null);
		jPanel10.add(jLabel11, null);
		jPanel10.add(jPanel13, null);
		jPanel13.add(jTextFieldXDigits, BorderLayout.CENTER);
		CSpinButton spinXDigits = new CSpinButton(SPIN_X_DIGITS, this);
		jPanel13.add(spinXDigits, BorderLayout.EAST);
		jPanel10.add(jLabel10, null);
		jPanel10.add(jTextFieldYStep, null);
		jPanel10.add(jLabel9, null);
		jPanel10.add(jPanel14, null);
		jPanel14.add(jTextFieldYDigits, BorderLayout.CENTER);
		CSpinButton spinYDigits = new CSpinButton(SPIN_Y_DIGITS, this);
		jPanel14.add(spinYDigits, BorderLayout.EAST);
		jPanel9.add(jPanel11, BorderLayout.SOUTH);
		jPanel11.add(jLabel12, BorderLayout.WEST);
		jPanel11.add(jPanel12, BorderLayout.SOUTH);
		jPanel12.add(jLabel13, null);
		jPanel12.add(jPanel15, null);
		jPanel15.add(jTextFieldXNSmall, BorderLayout.CENTER);
		CSpinButton spinXNSmall = new CSpinButton(SPIN_X_N_SMALL, this);
		jPanel15.add(spinXNSmall, BorderLayout.EAST);
		jPanel12.add(jLabel14, null);
		jPanel12.add(jPanel16, null);
		jPanel16.add(jTextFieldYNSmall, BorderLayout.CENTER);
		CSpinButton spinYNSmall = new CSpinButton(SPIN_Y_N_SMALL, this);
		jPanel16.add(spinYNSmall, BorderLayout.EAST);
		jPanel8.add(jPanel17, BorderLayout.CENTER);
		jPanel17.add(jPanel18, BorderLayout.NORTH);
		jPanel18.add(jPanel19, BorderLayout.NORTH);
		jPanel19.add(jLabel15, null);
		jPanel19.add(jPanel23, null);
		jPanel23.add(jTextFieldLeftGap, BorderLayout.CENTER);
		CSpinButton spinLeftGap = new CSpinButton(SPIN_LEFT_GAP, this);
		jPanel23.add(spinLeftGap, BorderLayout.EAST);
		jPanel19.add(jLabel18, null);
		jPanel19.add(jPanel22, null);
		jPanel22.add(jTextFieldRightGap, BorderLayout.CENTER);
		CSpinButton spinRightGap = new CSpinButton(SPIN_RIGHT_GAP, this);
		jPanel22.add(spinRightGap, BorderLayout.EAST);
		jPanel19.add(jLabel17, null);
		jPanel19.add(jPanel21, null);
		jPanel21.add(jTextFieldTopGap, BorderLayout.CENTER);
		CSpinButton spinTopGap = new CSpinButton(SPIN_TOP_GAP, this);
		jPanel21.add(spinTopGap, BorderLayout.EAST);
		jPanel19.add(jLabel16, null);
		jPanel19.add(jPanel20, null);
		jPanel20.add(jTextFieldBottomGap, BorderLayout.CENTER);
		CSpinButton spinBottomGap = new CSpinButton(SPIN_BOTTOM_GAP, this);
		jPanel20.add(spinBottomGap, BorderLayout.EAST);
		jPanel1.add(jPanel2, BorderLayout.NORTH);
		jPanelControls1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.setBorder(null);
		// The base page scrolls inside its pane when the owner's tab is smaller than the page.
		jScrollPane1.getViewport().add(jPanel1);

		jPanelToolbar1.add(jToggleButtonBaseParam, null);
		jPanelToolbar1.add(jToggleButtonColors, null);
		jPanelToolbar1.add(jToggleButtonFont, null);
		jToggleButtonColors.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/modePaint.png")));
		jToggleButtonFont.setIcon(new ImageIcon(XCEGraph.class.getResource("/dorlavik/images/modeText.png")));

		// Grouping is done after the buttons are added to the toolbar panel; the group only
		// controls selection, not placement.
		modeButtonGroup.add(jToggleButtonBaseParam);
		modeButtonGroup.add(jToggleButtonColors);
		modeButtonGroup.add(jToggleButtonFont);

		new CColor(0, 255.0f, 255.0f, 255.0f);
		jPanelControls2.add(jScrollPane3, BorderLayout.CENTER);
		jScrollPane3.getViewport().add(jPanel30, null);
		jPanel30.add(jPanelColorChooser, BorderLayout.CENTER);
		// The chooser is placed WEST so it keeps its own width instead of stretching across the
		// page.
		jPanelColorChooser.add(colorChooser, BorderLayout.WEST);
		jPanel30.add(jPanel24, BorderLayout.NORTH);
		jPanel24.add(jLabel19, null);
		jPanel24.add(jPanel29, null);
		jPanel29.add(jPanelBackColor, BorderLayout.CENTER);
		jPanel29.add(jToggleButtonBackColor, BorderLayout.EAST);
		jPanel24.add(jLabel23, null);
		jPanel24.add(jPanel28, null);
		jPanel28.add(jPanelAxisColor, BorderLayout.CENTER);
		jPanel28.add(jToggleButtonAxisColor, BorderLayout.EAST);
		jPanel24.add(jLabel22, null);
		jPanel24.add(jPanel27, null);
		jPanel27.add(jPanelAxisLegColor, BorderLayout.CENTER);
		jPanel27.add(jToggleButtonAxisLegColor, BorderLayout.EAST);
		jPanel24.add(jLabel21, null);
		jPanel24.add(jPanel26, null);
		jPanel26.add(jPanelGraphColor, BorderLayout.CENTER);
		jPanel26.add(jToggleButtonGraphColor, BorderLayout.EAST);
		jPanel24.add(jLabel20, null);
		jPanel24.add(jPanel25, null);
		jPanel25.add(jPanelGraphLineColor, BorderLayout.CENTER);
		// Five label and swatch rows fill the 5 by 2 grid of jPanel24 in the same order as the
		// COLOR_ ids.
		jPanel25.add(jToggleButtonGraphLineColor, BorderLayout.EAST);
		jPanelControls3.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(jPanel33, null);
		jPanel33.add(jPanel31, BorderLayout.NORTH);
		jPanel31.add(jComboBoxFonts, BorderLayout.WEST);
		jPanel31.add(jPanel32, BorderLayout.CENTER);
		jPanel32.add(jPanel34, BorderLayout.WEST);
		jPanel34.add(jTextFieldFontSize, BorderLayout.CENTER);
		CSpinButton spinFontSize = new CSpinButton(SPIN_FONT_SIZE, this);
		jPanel34.add(spinFontSize, BorderLayout.EAST);
		jPanel32.add(jPanel35, BorderLayout.CENTER);
		jPanel35.add(jToggleButtonFBold, BorderLayout.WEST);
		jPanel35.add(jPanel36, BorderLayout.CENTER);
		jPanel36.add(jToggleButtonFItalic, BorderLayout.WEST);

		// Registers this class for colorChanged and colorChangeFinished callbacks from the
		// chooser.
		colorChooser.addValueListener(this);
	}

	// создание имаджиса
	void jLabel1_componentResized(ComponentEvent e) {
		// Bounds give the size in pixels; a label not yet laid out has width or height 0 and is
		// skipped, since an image of that size cannot be made.
		Rectangle r = jLabel1.getBounds();
		if(r.width < 1 || r.height < 1) {
			return;
		}
		// создаем имадж
		if(graph != null) {
			graph.setFillBackGround(true);
			// The image matches the label exactly, so each resize makes a new image; graph.paint
			// draws into the whole rectangle from 0,0 with its background filled.
			BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)image.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graph.paint(0, 0, r.width, r.height, g);
			g.dispose();
			jLabel1.setIcon(new ImageIcon(image));
		}
	}

	// получение рекомендуемого размера панели
	public Dimension getPreferredSize() {
		// Fixed preferred size, independent of the graph and of the label contents.
		return new Dimension(400, 300);
	}

	// установка режима для страниц редактора
	void setControlMode(int mode) {
		// установка страницы с параметрами
		if(owner != null) {
			// The parameter tab is selected even when the mode is unchanged, so pressing the
			// active button again brings the tab forward.
			owner.getEditorToolPane().setSelectedComponent(jPanelControls);
		}

		// если режим не изменился, возврат
		if(paramMode == mode) {
			return;
		}

		// сохраняем предыдущий режим и вносим новый
		if(graph != null) {
			// Must run before paramMode changes: getEditorValue copies the page named by
			// paramMode, which here is still the page being left. It is skipped when graph is
			// null, where there is nothing to copy into.
			getEditorValue();
		}
		int lastMode = paramMode;
		paramMode = mode;

		// удаление старой страницы с параметрами
		switch(lastMode) {
			case MODE_BASE_PARAMS:
				jPanelControls.remove(jPanelControls1);
				break;
			case MODE_COLORS:
				jPanelControls.remove(jPanelControls2);
				break;
			case MODE_FONT:
				jPanelControls.remove(jPanelControls3);
				break;
		}

		// добавление новой страницы с параметрами
		switch(paramMode) {
			case MODE_BASE_PARAMS:
				jPanelControls.add(jPanelControls1);
				break;
			case MODE_COLORS:
				jPanelControls.add(jPanelControls2);
				break;
			case MODE_FONT:
				jPanelControls.add(jPanelControls3);
				break;
		}
		// перерисовка вкладки с редактированием параметров
		jPanelControls.revalidate();
		if(owner != null) {
			owner.getEditorToolPane().repaint();
		}
	}

	// обработка выбора раскрашивания
	void onPressExpandColor(int mode) {
		// кнопка, для которой выполняется событие
		JToggleButton button = null;
		// кнопка, для которой ранее выполнялось нажатие Expand
		JToggleButton other = null;
		// сохраняем предыдущий режим и вносим новый
		int lastMode = colorMode;
		// Example: Back then Axis gives lastMode 0 and colorMode 1, so Back is deselected and gets
		// the expand icon, the chooser loads colorAxis and Axis gets the collapse icon. Pressing
		// Axis again leaves it deselected with lastMode equal to colorMode, so the chooser is
		// hidden.
		colorMode = mode;
		try {
			// получаем кнопку, по которой произошло событие
			switch(colorMode) {
				case COLOR_BACK:
					button = jToggleButtonBackColor;
					break;
				case COLOR_AXIS:
					button = jToggleButtonAxisColor;
					break;
				case COLOR_AXIS_LEG:
					button = jToggleButtonAxisLegColor;
					break;
				case COLOR_GRAPH:
					button = jToggleButtonGraphColor;
					break;
				case COLOR_GRAPH_LINE:
					button = jToggleButtonGraphLineColor;
					break;
			}
			// получаем кнопку, по которой ранее выполнялось событие
			switch(lastMode) {
				case COLOR_BACK:
					other = jToggleButtonBackColor;
					break;
				case COLOR_AXIS:
					other = jToggleButtonAxisColor;
					break;
				case COLOR_AXIS_LEG:
					other = jToggleButtonAxisLegColor;
					break;
				case COLOR_GRAPH:
					other = jToggleButtonGraphColor;
					break;
				case COLOR_GRAPH_LINE:
					other = jToggleButtonGraphLineColor;
					break;
			}
			// если нажата другая кнопка, отжимаем прежнюю и рисуем её как свёрнутую
			if(other != null && lastMode != colorMode) {
				other.setSelected(false);
				other.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/btnExpand.png")));
			}
			// если кнопки нет или она отжата повторным нажатием, скрываем выбор цвета
			if(button == null || (lastMode == colorMode && !button.isSelected())) {
				jPanelColorChooser.setVisible(false);
				if(button != null) {
					button.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/btnExpand.png")));
				}
				return;
			}
			// получаем цвет
			CColor color = null;
			switch(colorMode) {
				case COLOR_BACK:
					// The chooser starts from the stored int rather than from the swatch panel's
					// background.
					color = new CColor(new Color(colorBack));
					break;
				case COLOR_AXIS:
					color = new CColor(new Color(colorAxis));
					break;
				case COLOR_AXIS_LEG:
					color = new CColor(new Color(colorAxisLeg));
					break;
				case COLOR_GRAPH:
					color = new CColor(new Color(colorGraph));
					break;
				case COLOR_GRAPH_LINE:
					color = new CColor(new Color(colorGraphLine));
					break;
			}
			// With a valid colorMode every case sets color, so this branch hides the chooser for
			// an id outside the five COLOR_ values.
			if(color == null) {
				jPanelColorChooser.setVisible(false);
				button.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/btnExpand.png")));
				return;
			}
			// The chooser is loaded before it is shown, so it opens on the current color of the
			// chosen part.
			colorChooser.setColor(color);
			button.setIcon(new ImageIcon(CEAImage.class.getResource("/dorlavik/images/btnCollapse.png")));
			jPanelColorChooser.setVisible(true);
		} catch(Exception ex) {
			// Any exception is printed; colorMode has already been changed to the new id by then.
			ex.printStackTrace();
		} finally {
			// перерисовываем вкладку с параметрами
			if(owner != null) {
				// The finally also runs after both early returns, so the owner's tool pane is
				// repainted on every path.
				owner.getEditorToolPane().repaint();
			}
		}
	}
}
