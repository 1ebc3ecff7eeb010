package com.zennovio.applets.web.thumbnail;

import tornetro.lib.AImage;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import org.w3c.dom.Element;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;
import dorlavik.frame.SConf;

public class ThumbnailCreator extends JPanel implements ActionListener, Applet, ProcessListener, CellFocusListener {
  /**
   * Fixed set of three formats with a private constructor, so instances can be compared with == as
   * save does.
   */
  private static class FileFormat {
    public static final FileFormat BMP = new FileFormat("bmp");
    public static final FileFormat JPG = new FileFormat("jpg");
    public static final FileFormat PNG = new FileFormat("png");
    private String name;

    private FileFormat(String name) {
      this.name = name;
    }

    /**
     * Matching is exact and case-sensitive. For example, "png" gives PNG, but "PNG", "", null or
     * an unknown name give dflt. Null is accepted because the constant's name is the receiver of
     * equals.
     */
    public static FileFormat getInstanceOf(String name, FileFormat dflt) {
      if (BMP.name.equals(name))
        return BMP;
      if (JPG.name.equals(name))
        return JPG;
      if (PNG.name.equals(name))
        return PNG;
      return dflt;
    }

    public String toString() {
      return name;
    }
  }

  /**
   * Front (thumbnail) and back (larger image) settings, each read from and saved to attributes of
   * its own XML element.
   */
  private static class Parameters {

    private static class FrontImages {
      static final String ELEMENT_NAME = "frontImages";

      Boolean bUseCellSize = Boolean.TRUE;
      Boolean bUseWidth = Boolean.TRUE;
      Integer iWidth = new Integer(120);
      Boolean bUseHeight = Boolean.TRUE;
      Integer iHeight = new Integer(120);
      Boolean bUseCellWidth = Boolean.FALSE;
      Integer iCellWidth = new Integer(200);
      Boolean bCrop = Boolean.TRUE;
      Boolean bDrawScale = Boolean.TRUE;

      Boolean bUseSubFolder = Boolean.TRUE;
      String sSubFolder = "thumbs";
      String sPrefix = "tn_";
      String sPostfix = "";
      String sSubFolderEncoded, sPrefixEncoded, sPostfixEncoded;

      FileFormat ff = FileFormat.JPG;
      Integer iJpqQuality = new Integer(85);

      /**
       * A null element keeps the field defaults: 120×120 with cropping, subfolder "thumbs", prefix
       * "tn_", and JPG at quality 85.
       */
      FrontImages(Element element) {
        if (element == null) {
          return;
        }
        bUseCellSize = getAttributeBoolean(element, "useCellSize", bUseCellSize);
        bUseWidth = getAttributeBoolean(element, "useWidth", bUseWidth);
        iWidth = getAttributeInt(element, "width", iWidth);
        bUseHeight = getAttributeBoolean(element, "useHeight", bUseHeight);
        iHeight = getAttributeInt(element, "height", iHeight);
        bUseCellWidth = getAttributeBoolean(element, "useCellWidth", bUseCellWidth);
        iCellWidth = getAttributeInt(element, "cellWidth", iCellWidth);
        bCrop = getAttributeBoolean(element, "crop", bCrop);
        bDrawScale = getAttributeBoolean(element, "drawScale", bDrawScale);
        bUseSubFolder = getAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        sSubFolder = getAttributeString(element, "subFolder", sSubFolder);
        sPrefix = getAttributeString(element, "namePrefix", sPrefix);
        sPostfix = getAttributeString(element, "namePostfix", sPostfix);
        try {
          // The encoded copies must be recomputed whenever the raw strings change, as
          // commitFromGUI also does. For example, "my thumbs" encodes to "my+thumbs". UTF-8 is
          // always supported by Java, so the catch is not reached in practice.
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        // An empty default makes a missing or unknown fileFormat attribute keep the current
        // format, JPG.
        ff = FileFormat.getInstanceOf(getAttributeString(element, "fileFormat", ""), ff);
        // JPG quality lives in a child element named "jpg". Passing false here means loading does
        // not add that element when it is absent, and the default quality is kept.
        Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), false);
        if (elJpg != null) {
          iJpqQuality = getAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      void save(Element element) {
        setAttributeBoolean(element, "useCellSize", bUseCellSize);
        setAttributeBoolean(element, "useWidth", bUseWidth);
        setAttributeInt(element, "width", iWidth);
        setAttributeBoolean(element, "useHeight", bUseHeight);
        setAttributeInt(element, "height", iHeight);
        setAttributeBoolean(element, "useCellWidth", bUseCellWidth);
        setAttributeInt(element, "cellWidth", iCellWidth);
        setAttributeBoolean(element, "crop", bCrop);
        setAttributeBoolean(element, "drawScale", bDrawScale);
        setAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        setAttributeString(element, "subFolder", sSubFolder);
        setAttributeString(element, "namePrefix", sPrefix);
        setAttributeString(element, "namePostfix", sPostfix);
        setAttributeString(element, "fileFormat", ff.toString());
        // Quality is written only for JPG, and true lets the "jpg" child element be created on
        // demand.
        if (ff == FileFormat.JPG) {
          Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), true);
          setAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      void commitFromGUI(ThumbnailCreator panel) {
        bUseCellSize = panel.jCheckBoxResizeFront.isSelected();
        bUseWidth = panel.jCheckBoxWidthFront.isSelected();
        // The casts assume the spinner models hold Integer values.
        iWidth = (Integer) panel.jSpinnerWidthFront.getValue();
        bUseHeight = panel.jCheckBoxHeightFront.isSelected();
        iHeight = (Integer) panel.jSpinnerHeightFront.getValue();
        bUseCellWidth = panel.jCheckBoxCellWidth.isSelected();
        iCellWidth = (Integer) panel.jSpinnerCellWidth.getValue();
        bCrop = panel.jCheckBoxCropFront.isSelected();
        bUseSubFolder = panel.jCheckBoxUseSubFolderFront.isSelected();
        sSubFolder = panel.jTextFieldSubFolderFront.getText();
        // Keeps each string non-null, because URLEncoder.encode would throw on null.
        if (sSubFolder == null) {
          sSubFolder = "";
        }
        sPrefix = panel.jTextFieldPrefixFront.getText();
        if (sPrefix == null) {
          sPrefix = "";
        }
        sPostfix = panel.jTextFieldPostfixFront.getText();
        if (sPostfix == null) {
          sPostfix = "";
        }
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        // Quality is read from the slider only; updateGUI sets both the slider and the spinner to
        // the same value.
        iJpqQuality = new Integer(panel.jSliderJPGQualityFront.getValue());
      }

      void updateGUI(ThumbnailCreator panel) {
        panel.jCheckBoxResizeFront.setSelected(bUseCellSize);
        panel.jCheckBoxWidthFront.setSelected(bUseWidth);
        // Explicit width and height controls apply only when cell size is not used. Each spinner
        // additionally needs its own checkbox.
        panel.jCheckBoxWidthFront.setEnabled(!bUseCellSize);
        panel.jCheckBoxHeightFront.setSelected(bUseHeight);
        panel.jCheckBoxHeightFront.setEnabled(!bUseCellSize);
        panel.jSpinnerWidthFront.setValue(iWidth);
        panel.jSpinnerWidthFront.setEnabled(!bUseCellSize && bUseWidth);
        panel.jSpinnerHeightFront.setValue(iHeight);
        panel.jSpinnerHeightFront.setEnabled(!bUseCellSize && bUseHeight);
        panel.jCheckBoxCellWidth.setSelected(bUseCellWidth);
        panel.jSpinnerCellWidth.setValue(iCellWidth);
        panel.jSpinnerCellWidth.setEnabled(bUseCellWidth);
        panel.jCheckBoxCropFront.setSelected(bCrop);
        // Cropping is offered only when both width and height are fixed and cell size is off.
        panel.jCheckBoxCropFront.setEnabled(!bUseCellSize && bUseWidth && bUseHeight);
        panel.jCheckBoxUseSubFolderFront.setSelected(bUseSubFolder);
        panel.jTextFieldSubFolderFront.setText(sSubFolder);
        panel.jTextFieldSubFolderFront.setEnabled(bUseSubFolder);
        panel.jTextFieldPrefixFront.setText(sPrefix);
        panel.jTextFieldPostfixFront.setText(sPostfix);
        // Unboxes iJpqQuality, so it must not be null here.
        panel.jSliderJPGQualityFront.setValue(iJpqQuality);
        panel.jSpinnerJPGQualityFront.setValue(iJpqQuality);
      }
    }

    private static class BackImages {
      static final String ELEMENT_NAME = "backImages";

      Boolean bUseBackImages = Boolean.TRUE;
      Boolean bUseOriginalSize = Boolean.TRUE;
      Boolean bUseWidth = Boolean.TRUE;
      Integer iWidth = new Integer(800);
      Boolean bUseHeight = Boolean.FALSE;
      Integer iHeight = new Integer(600);
      Boolean bDrawScale = Boolean.TRUE;

      Boolean bUseSubFolder = Boolean.TRUE;
      String sSubFolder = "images";
      String sPrefix = "im_";
      String sPostfix = "";
      String sSubFolderEncoded, sPrefixEncoded, sPostfixEncoded;

      FileFormat ff = FileFormat.JPG;
      Integer iJpqQuality = new Integer(60);

      /**
       * A null element keeps the defaults: original size or 800 wide, no height limit, subfolder
       * "images", prefix "im_", and JPG at quality 60.
       */
      BackImages(Element element) {
        if (element == null) {
          return;
        }
        bUseBackImages = getAttributeBoolean(element, "useBackImages", bUseBackImages);
        // The attribute is "useOriginalSizes" (plural), and save must write the same name for
        // settings to round-trip.
        bUseOriginalSize = getAttributeBoolean(element, "useOriginalSizes", bUseOriginalSize);
        bUseWidth = getAttributeBoolean(element, "useWidth", bUseWidth);
        iWidth = getAttributeInt(element, "width", iWidth);
        bUseHeight = getAttributeBoolean(element, "useHeight", bUseHeight);
        iHeight = getAttributeInt(element, "height", iHeight);
        bDrawScale = getAttributeBoolean(element, "drawScale", bDrawScale);
        bUseSubFolder = getAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        sSubFolder = getAttributeString(element, "subFolder", sSubFolder);
        sPrefix = getAttributeString(element, "namePrefix", sPrefix);
        sPostfix = getAttributeString(element, "namePostfix", sPostfix);
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        // As for front images, a missing or unknown format keeps JPG.
        ff = FileFormat.getInstanceOf(getAttributeString(element, "fileFormat", ""), ff);
        Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), false);
        if (elJpg != null) {
          iJpqQuality = getAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      void save(Element element) {
        setAttributeBoolean(element, "useBackImages", bUseBackImages);
        setAttributeBoolean(element, "useOriginalSizes", bUseOriginalSize);
        setAttributeBoolean(element, "useWidth", bUseWidth);
        setAttributeInt(element, "width", iWidth);
        setAttributeBoolean(element, "useHeight", bUseHeight);
        setAttributeInt(element, "height", iHeight);
        setAttributeBoolean(element, "drawScale", bDrawScale);
        setAttributeBoolean(element, "useSubFolder", bUseSubFolder);
        setAttributeString(element, "subFolder", sSubFolder);
        setAttributeString(element, "namePrefix", sPrefix);
        setAttributeString(element, "namePostfix", sPostfix);
        setAttributeString(element, "fileFormat", ff.toString());
        if (ff == FileFormat.JPG) {
          Element elJpg = SConf.getElementByTagName(element, FileFormat.JPG.toString(), true);
          setAttributeInt(elJpg, "quality", iJpqQuality);
        }
      }

      void commitFromGUI(ThumbnailCreator panel) {
        bUseBackImages = panel.jCheckBoxBackImages.isSelected();
        bUseOriginalSize = panel.jCheckBoxResizeBack.isSelected();
        bUseWidth = panel.jCheckBoxWidthBack.isSelected();
        iWidth = (Integer) panel.jSpinnerWidthBack.getValue();
        bUseHeight = panel.jCheckBoxHeightBack.isSelected();
        iHeight = (Integer) panel.jSpinnerHeightBack.getValue();
        bUseSubFolder = panel.jCheckBoxUseSubFolderBack.isSelected();
        sSubFolder = panel.jTextFieldSubFolderBack.getText();
        if (sSubFolder == null) {
          sSubFolder = "";
        }
        sPrefix = panel.jTextFieldPrefixBack.getText();
        if (sPrefix == null) {
          sPrefix = "";
        }
        sPostfix = panel.jTextFieldPostfixBack.getText();
        if (sPostfix == null) {
          sPostfix = "";
        }
        try {
          sSubFolderEncoded = URLEncoder.encode(sSubFolder, "UTF-8");
          sPrefixEncoded = URLEncoder.encode(sPrefix, "UTF-8");
          sPostfixEncoded = URLEncoder.encode(sPostfix, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        iJpqQuality = new Integer(panel.jSliderJPGQualityBack.getValue());
      }

      void updateGUI(ThumbnailCreator panel) {
        panel.jCheckBoxBackImages.setSelected(bUseBackImages);
        panel.jCheckBoxResizeBack.setSelected(bUseOriginalSize);
        panel.jCheckBoxWidthBack.setSelected(bUseWidth);
        panel.jCheckBoxWidthBack.setEnabled(!bUseOriginalSize);
        panel.jCheckBoxHeightBack.setSelected(bUseHeight);
        panel.jCheckBoxHeightBack.setEnabled(!bUseOriginalSize);
        panel.jSpinnerWidthBack.setValue(iWidth);
        panel.jSpinnerWidthBack.setEnabled(!bUseOriginalSize && bUseWidth);
        panel.jSpinnerHeightBack.setValue(iHeight);
        panel.jSpinnerHeightBack.setEnabled(!bUseOriginalSize && bUseHeight);
        panel.jCheckBoxUseSubFolderBack.setSelected(bUseSubFolder);
        panel.jTextFieldSubFolderBack.setText(sSubFolder);
        panel.jTextFieldSubFolderBack.setEnabled(bUseSubFolder);
        panel.jTextFieldPrefixBack.setText(sPrefix);
        panel.jTextFieldPostfixBack.setText(sPostfix);
        panel.jSliderJPGQualityBack.setValue(iJpqQuality);
        panel.jSpinnerJPGQualityBack.setValue(iJpqQuality);
        // The back JPG quality controls are greyed out whenever back images are turned off.
        setComponentEnabled(panel.jPanelJPGQualityBack, bUseBackImages, true);
        panel.jLabelJPGQualityBack.setEnabled(bUseBackImages);
      }
    }

  }
  private AppletContext context;
  /**
   * Loaded once when the class is initialised. A missing bundle throws MissingResourceException at
   * that point.
   */
  private static final ResourceBundle resBundle = ResourceBundle.
      getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator");

  private JCheckBox jCheckBoxWidthFront;
  private JSpinner jSpinnerCellWidth;
  private JTextField jTextFieldPrefixBack;
  private JSpinner jSpinnerJPGQualityBack;
  private JCheckBox jCheckBoxHeightFront;
  private JButton jButtonEditImageTitle;
  private JButton jButtonImageTitleOK;
  private JCheckBox jCheckBoxHeightBack;
  private JTextField jTextFieldPostfixBack;
  private JSpinner jSpinnerJPGQualityFront;
  private JSpinner jSpinnerHeightBack;
  private JSpinner jSpinnerWidthBack;
  private JCheckBox jCheckBoxBackImages;
  private JButton jButtonEditImageDescr;
  private JCheckBox jCheckBoxResizeBack;
  private JSlider jSliderJPGQualityFront;
  private JTextField jTextFieldPrefixFront;
  private JTextField jTextFieldImageDescr;
  private JTextField jTextFieldPostfixFront;
  private JPanel jPanelJPGQualityBack;
  private JCheckBox jCheckBoxCellWidth;
  private JButton jButtonImageDescrOK;
  private JSpinner jSpinnerWidthFront;
  private JSlider jSliderJPGQualityBack;
  private JCheckBox jCheckBoxCropFront;
  private JCheckBox jCheckBoxWidthBack;
  private JCheckBox jCheckBoxUseSubFolderBack;

  private JLabel jLabelCellImageTitle;
  private JTextField jTextFieldSubFolderFront;
  private JTextField jTextFieldSubFolderBack;
  private JTextField jTextFieldImageTitle;
  private JLabel jLabelCellImageDescr;
  private JSpinner jSpinnerHeightFront;
  private JCheckBox jCheckBoxResizeFront;
  private JCheckBox jCheckBoxUseSubFolderFront;
  private JLabel jLabelJPGQualityBack;

  /**
   * Runs the action on the Swing event thread and blocks until it finishes. If the caller is
   * already on that thread, the action runs inline, because invokeAndWait throws when called from
   * the event thread. Interruption and exceptions thrown by the action are printed and swallowed,
   * so the caller always returns normally.
   */
  private void swingExecute(Runnable action) {
    if (EventQueue.isDispatchThread()) {
      action.run();
    } else {
      try {
        EventQueue.invokeAndWait(action);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * A cell counts as an image if it holds an AImage or an XML TypeCast string whose class name is
   * "AImage". The string case only parses the cast and does not build the image, so it is cheaper
   * than getImage.
   */
  private static boolean isImage(AppletContext context, Link link) {
    Object value = context.getValueAt(link);
    boolean result = value instanceof AImage;
    if (value instanceof String) {
      TypeCast cast = TypeCast.createFromXml((String) value);
      result = cast != null && "AImage".equals(cast.getClassName());
    }
    return result;
  }

  /**
   * Returns the cell value as an AImage. The value is used directly if it already is one. If it is
   * an XML TypeCast string naming "AImage", it is rebuilt from that string. Anything else, or a
   * failed rebuild, yields null.
   */
  private static AImage getImage(AppletContext context, Link link) {
    Object value = context.getValueAt(link);
    if (value instanceof AImage) {
      return (AImage) value;
    }
    AImage image = null;
    if (value instanceof String) {
      TypeCast cast = TypeCast.createFromXml((String) value);
      if (cast != null && "AImage".equals(cast.getClassName())) {
        try {
          image = (AImage) cast.getObject(context.getASysEnv());
        } catch (Exception ex) {
          ex.printStackTrace();
          image = null;
        }
      }
    }
    return image;
  }

  private static String getTitle(AppletContext context, Link link) {
    return context.getTitleAt(link);
  }

  private static void putTitle(AppletContext context, Link link, String val) {
    context.putTitleAt(link, val);
  }

  /**
   * Returns an empty string when the cell holds no image.
   */
  private static String getDescr(AppletContext context, Link link) {
    AImage image = getImage(context, link);
    if (image == null) {
      return "";
    }
    String res = image.getProperty("description");
    return res;
  }

  /**
   * Does nothing when the cell holds no image.
   */
  private static void putDescr(AppletContext context, Link link, String val) {
    AImage image = getImage(context, link);
    if (image == null) {
      return;
    }
    image.setProperty("description", val);
  }

  /**
   * Labels are built from resource patterns with the link text as argument {0}. For non-image
   * cells the fields are disabled but still filled. The OK buttons stay disabled until an edit is
   * made.
   */
  private void updateTitleAndDescrFields(Link link) {
    jLabelCellImageTitle.setText(MessageFormat.format(
        resBundle.getString("jLabelCellImageTitle"),
        link.toString()));
    jLabelCellImageDescr.setText(MessageFormat.format(
        resBundle.getString("jLabelCellImageDescr"),
        link.toString()));
    boolean isImage = isImage(context, link);
    jLabelCellImageTitle.setEnabled(isImage);
    jLabelCellImageDescr.setEnabled(isImage);
    jTextFieldImageTitle.setEnabled(isImage);
    jTextFieldImageDescr.setEnabled(isImage);
    jButtonEditImageTitle.setEnabled(isImage);
    jButtonEditImageDescr.setEnabled(isImage);
    jTextFieldImageTitle.setText(getTitle(context, link));
    jTextFieldImageDescr.setText(getDescr(context, link));
    jButtonImageTitleOK.setEnabled(false);
    jButtonImageDescrOK.setEnabled(false);
  }

}
