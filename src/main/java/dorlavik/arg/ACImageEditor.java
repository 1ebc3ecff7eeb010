/*
 * Base component for argument editors that show an image through a CImage view, with a toolbar for
 * zoom level and render style and a toggle that moves the view into the owner's advanced-editor
 * area. Subclasses call jbInit to build controls and listeners, then jInit to size them and turn
 * on the two flags that let listeners act; loadConfiguration then restores rendering, scale and
 * expanded state from the owner's XML element. Each user change writes back the attributes
 * "rendering", "scale" and "expanded" to that same element, so it carries the view settings from
 * one load to the next. owner and cImage are not assigned here and are left to subclasses.
 */
package dorlavik.arg;

import tornetro.lib.AArrays;
import tornetro.lib.AImage;

import com.dorlavik.XmlTools;
import com.dorlavik.component.CImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.w3c.dom.Element;

import dorlavik.cell.Link;

// base class for image editors with zoom combo-boxes and "Render" buttons

public class ACImageEditor
    extends JComponent

{
  ResourceBundle resACImageEditor = ResourceBundle.getBundle(
      "dorlavik.arg.ACImageEditor");

  // required:
  protected ArgOwner owner = null;

  /**
   * Listeners act only while these are true; both stay false until jInit and are cleared around
   * programmatic updates so those updates do not rerun the handlers.
   */
  protected boolean processScaleChange = false;
  protected boolean processExpansion = false;

  protected CImage cImage;

  protected int preferredArgWidth = 280;

  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  Box boxComponents = Box.createVerticalBox();
  Box boxComponentsTop = Box.createVerticalBox();
  Box boxControls = Box.createVerticalBox();

  JPanel jPanel = new JPanel();
  JPanel jPanelTop = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
  JToggleButton jToggleButtonExpand = new JToggleButton();

  JPanel editorPanel = new JPanel(new BorderLayout());
  JToolBar editorToolBar = new JToolBar();
  JComboBox jComboBoxScales = CImage.createViewScaleComboBox(true);
  JButton jButtonIncScale = CImage.createIncViewScaleButton();
  JButton jButtonDecScale = CImage.createDecViewScaleButton();
  JToggleButton jToggleButtonRenderStyle = CImage.createRenderButton();

  protected void jbInit()
  {

    // initialize toolbar
    jButtonIncScale.setMargin(new Insets(1, 1, 1, 1));
    jButtonDecScale.setMargin(new Insets(1, 1, 1, 1));
    jToggleButtonRenderStyle.setToolTipText(resACImageEditor.getString(
        "render_style"));
    jToggleButtonRenderStyle.setMargin(new Insets(1, 1, 1, 1));

    editorToolBar.add(jComboBoxScales, null);
    editorToolBar.add(jButtonIncScale, null);
    editorToolBar.add(jButtonDecScale, null);
    editorToolBar.add(jToggleButtonRenderStyle, null);
    editorToolBar.setFloatable(false);

    editorPanel.add(editorToolBar, BorderLayout.NORTH);

    // tuning jPanelTop
    jToggleButtonExpand.setMargin(new Insets(2, 2, 2, 2));
    // The collapse caption is set first so jInit can measure it before switching to the expand
    // caption.
    jToggleButtonExpand.setText(resACImageEditor.getString("btn_collapse"));
    jPanelTop.add(jToggleButtonExpand, null);

    boxControls.add(jPanelTop, null);
    jPanel.setLayout(borderLayout2);
    jPanel.add(boxControls, BorderLayout.NORTH);

    boxComponents.add(boxComponentsTop, null);
    boxComponents.add(jPanel, null);

    this.setLayout(borderLayout1);
    this.add(boxComponents, BorderLayout.CENTER);

    jComboBoxScales.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The combo index is the scale index; the two buttons step it by one up or down.
        if (processScaleChange) onChangeScale(jComboBoxScales.
                                              getSelectedIndex());
      }
    });

    jButtonIncScale.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (processScaleChange) onChangeScale(jComboBoxScales.
                                              getSelectedIndex() + 1);
      }
    });

    jButtonDecScale.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (processScaleChange) onChangeScale(jComboBoxScales.
                                              getSelectedIndex() - 1);
      }
    });

    jToggleButtonExpand.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (processExpansion) onExpand(jToggleButtonExpand.isSelected());
      }
    });

    jToggleButtonRenderStyle.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onChangeRendering(jToggleButtonRenderStyle.isSelected());
      }
    });

  }

  protected void jInit()
  {
    // The button gets the wider of its two captions, so its width stays the same when onExpand
    // swaps the text; this relies on jbInit having set the collapse caption.
    int btnW = jToggleButtonExpand.getPreferredSize().width;
    jToggleButtonExpand.setText(resACImageEditor.getString("btn_expand"));
    btnW = Math.max(btnW, jToggleButtonExpand.getPreferredSize().width);
    jToggleButtonExpand.setPreferredSize(new Dimension(btnW,
        jToggleButtonExpand.getPreferredSize().height));

    // The scale combo and render button share the taller of their two heights, and the render
    // button is made square.
    int topH = AArrays.max(new int[]
                           {jComboBoxScales.getPreferredSize().height,
                           jToggleButtonRenderStyle.getPreferredSize().height});

    jComboBoxScales.setPreferredSize(new Dimension(jComboBoxScales.
        getPreferredSize().width,
        topH));
    jToggleButtonRenderStyle.setPreferredSize(new Dimension(topH, topH));

    jToggleButtonRenderStyle.setIcon(CImage.renderIcons[0]);
    jToggleButtonRenderStyle.setPressedIcon(CImage.renderIcons[1]);

    // Listeners become live only now, so none of the setup above triggers scale or expand
    // handlers.
    processScaleChange = true;
    processExpansion = true;

  }

  /**
   * With no size given the current image's size is used; -1 comes back when owner, view or size is
   * missing, otherwise CImage picks an index that fits the image into the owner's advanced-editor
   * preferred size.
   */
  private synchronized int getAutoScaleIndex(Dimension imageSize)
  {
    if (imageSize == null)
    {
      if (cImage != null && cImage.image != null)
        imageSize = new Dimension(cImage.image.getWidth(),
                                  cImage.image.getHeight());
    }
    if ( (owner == null) || (cImage == null) || (imageSize == null))
      return -1;
    return cImage.getAutoScaleIndex(imageSize,
                                    owner.getArgAdvancedEditorPreferredSize());
  }

  protected Element getOwnerXml()
  {
    return (owner != null) ? owner.getArgsElement() : null;
  }

  /**
   * A null element leaves everything unchanged. Applying smooth rendering also writes the
   * attribute back through onChangeRendering.
   */
  protected void loadConfiguration(Element xml, Dimension imageSize)
  {
    if (xml == null) return;
    String s = xml.getAttribute("rendering");
    if ("smooth".equals(s))
    {
      jToggleButtonRenderStyle.setSelected(true);
      onChangeRendering(true);
    }

    // Scale handling is muted while changeScale updates the combo and buttons, then restored to
    // its earlier state rather than forced on.
    boolean spsc = processScaleChange;
    processScaleChange = false;
    s = xml.getAttribute("scale");
    int index = -1;
    for (int i = 0; i < CImage.VIEW_SCALE_STRINGS.length; i++)
    {
      if (CImage.VIEW_SCALE_STRINGS[i].equals(s))
      {
        index = i;
        break;
      }
    }
    // Scale text not found in VIEW_SCALE_STRINGS falls back to the automatic index, which may
    // itself be -1.
    if (index < 0) index = getAutoScaleIndex(imageSize);
    cImage.changeScale(index, jComboBoxScales, jButtonIncScale,
                       jButtonDecScale, jToggleButtonRenderStyle);
    processScaleChange = spsc;

    // The expanded attribute defaults to false, so only an explicit true expands the view.
    if (XmlTools.getBooleanAttr(xml, "expanded", false))
    {
      onExpand(true);
    }
  }

  // ///////////////////////////////////////////
  // //////////////// Events ///////////////////
  // ///////////////////////////////////////////

  protected void onExpand(boolean expanded)
  {
    // The attribute and caption change even when no image is loaded yet; only moving the view is
    // skipped in that case.
    owner.getArgsElement().setAttribute("expanded", expanded ? "true" : "false");
    jToggleButtonExpand.setText(resACImageEditor.getString(expanded ?
        "btn_collapse" : "btn_expand"));
    if (cImage == null || cImage.image == null) return;
    // The flag is cleared so syncing the toggle's state cannot re-enter onExpand.
    boolean pe = processExpansion;
    processExpansion = false;
    jToggleButtonExpand.setSelected(expanded);
    processExpansion = pe;
    if (expanded)
    {
      // cImage is put into editorPanel only once; later expansions reuse it.
      if (cImage.getParent() == null)
        editorPanel.add(cImage, BorderLayout.CENTER);
      owner.setArgAdvancedEditor(editorPanel);
    }
    else
    {
      owner.setArgAdvancedEditor(null);
    }
    ArgTools.setMaxHeight(this);
    if (owner != null)
      owner.repaint();
  }

  protected void onChangeScale(int scaleIndex)
  {
    boolean spsc = processScaleChange;
    processScaleChange = false;
    cImage.changeScale(scaleIndex, jComboBoxScales, jButtonIncScale,
                       jButtonDecScale, jToggleButtonRenderStyle);
    processScaleChange = spsc;
    // Automatic scale removes the attribute so the next loadConfiguration recomputes it from the
    // image size; any other index stores its scale string.
    if (scaleIndex == CImage.SCALE_AUTO)
      owner.getArgsElement().removeAttribute("scale");
    else
      owner.getArgsElement().setAttribute("scale",
                                          CImage.VIEW_SCALE_STRINGS[scaleIndex]);
  }

  protected void onChangeRendering(boolean renderSmooth)
  {
    owner.getArgsElement().setAttribute("rendering",
                                        renderSmooth ? "smooth" : "nearest");
    // The icons swap so the shown icon follows the mode: smooth shows renderIcons[1] with [0] as
    // pressed, nearest the reverse; CImage receives 1 for smooth and 0 for nearest.
    jToggleButtonRenderStyle.setIcon(CImage.renderIcons[renderSmooth ? 1 : 0]);
    jToggleButtonRenderStyle.setPressedIcon(CImage.renderIcons[
                                            renderSmooth ? 0 : 1]);
    if (cImage != null)
      cImage.setImageRendering(renderSmooth ? 1 : 0);
  }

  protected AImage getArgImage(String argName)
  {
    if (owner == null) return null;
    // Only a Link value is resolved; a plain value gives null.
    Object link = owner.getArgValue(argName);
    if (link != null && link instanceof Link)
      return getArgImageFromLink(link);
    return null;
  }

  /**
   * Accepts a Link or its text as a String; anything that does not resolve to an AImage gives
   * null.
   */
  protected AImage getArgImageFromLink(Object link)
  {
    Object obj = null;
    if (link instanceof Link)
      obj = owner.toObject(link);
    else if (link instanceof String)
      obj = owner.toObject(new Link( (String) link));
    return obj instanceof AImage ? (AImage) obj : null;
  }

  protected void setImage(AImage image, boolean repaint)
  {
    // The image is shown at the scale for the combo's current index and in the toggle's render
    // mode.
    if (cImage != null)
      cImage.setImage(image, CImage.VIEW_SCALES[jComboBoxScales.
                      getSelectedIndex()],
                      jToggleButtonRenderStyle.isSelected() ? 1 : 0);
    if (repaint)
      cImage.jLayeredPane.repaint();
  }

}
