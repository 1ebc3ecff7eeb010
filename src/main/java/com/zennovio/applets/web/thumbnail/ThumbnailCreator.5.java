package com.zennovio.applets.web.thumbnail;

import tornetro.ASysEnv;
import tornetro.lib.AImage;
import tornetro.swing.AJFileChooser;

import com.dorlavik.image.Tools;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusEvent;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessEvent;
import com.zennovio.model.applet.ProcessListener;
import com.zennovio.model.dialogs.ImagesChooser;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import dorlavik.cell.Link;

/**
 * Panel applet that loads image files into grid cells and edits their titles and descriptions. The
 * Run button validates the parameters, saves them and starts a DoThread. As a process and
 * cell-focus listener, it keeps the title and description fields in step with the focused cell.
 */
public class ThumbnailCreator extends javax.swing.JPanel
    implements ActionListener, Applet, ProcessListener, CellFocusListener
{
    private AppletContext context;
    private Parameters parameters;

    /**
     * Loaded once and shared by all instances. Every dialog text and title below comes from this
     * bundle.
     */
    private static final ResourceBundle resBundle =
        ResourceBundle.getBundle("com/zennovio/applets/web/thumbnail/ThumbnailCreator");
    private ImagesChooser imagesChooser;
    private AJFileChooser folderChooser;
    private HtmlEditor htmlEditor;
    private HtmlEditor titleEditor;
    private HtmlEditor descrEditor;

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonRun) {
            // The parameters must be taken from the GUI first, so the checks below see what is
            // currently typed rather than the last saved values.
            parameters.commitFromGUI(this);
            if (parameters.sDestFolder == null || parameters.sDestFolder.length() == 0) {
                // The warning is queued with invokeLater, so it appears after this event has
                // finished dispatching. Tab 3 is selected and the folder button focused, so the
                // user lands on the missing setting.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(),
                             resBundle.getString("dialog_select_folder_warning"),
                             resBundle.getString("Error"),
                             JOptionPane.ERROR_MESSAGE);
                        jTabbedPane.setSelectedIndex(3);
                        jButtonChooseFolder.requestFocus();
                    }
                });
            } else
            if (parameters.sFileName == null || parameters.sFileName.length() == 0) {
                // Same handling as for the folder, but the focus goes to the main page file name
                // field.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(),
                            resBundle.getString("dialog_select_filename_warning"),
                            resBundle.getString("Error"),
                            JOptionPane.ERROR_MESSAGE);
                        jTabbedPane.setSelectedIndex(3);
                        jTextFieldMainPageFileName.requestFocus();
                    }
                });
            } else {
                // Parameters are saved only after both checks pass, and before the worker starts,
                // so a failed run still keeps these settings.
                parameters.save(getConfElement(context, "parameters", true));
                new DoThread().start();
            }
        } else if (e.getSource() == jButtonChooseFolder) {
            String s = jTextFieldDestFolder.getText();
            // An empty text field falls back to the folder held in the parameters.
            if (s == null || s.length() == 0) s = parameters.sDestFolder;
            File folder = new File(s);
            folderChooser.setSelectedFile(folder);
            // The chooser opens in the parent directory, with the current folder preselected
            // inside it.
            folderChooser.setCurrentDirectory(folder.getParentFile());
            if (folderChooser.showOpenDialog(getTopLevelAncestor()) ==
                AJFileChooser.APPROVE_OPTION)
            {
                parameters.sDestFolder = folderChooser.getSelectedFile().getAbsolutePath();
                // Writes the chosen folder back into the GUI fields, so the text field shows the
                // new path.
                parameters.updateGUI(this);
            }
        } else if (e.getSource() == jButtonLoadImages) {
            // The ASysEnv is supplied through a creator, so the preview loader gets it from the
            // context only when it asks.
            imagesChooser.startPreviewLoader(new ImagesChooser.ASysEnvCreator() {
                public ASysEnv create() {
                    return context.getASysEnv();
                }
            });
            if (imagesChooser.showOpenDialog(getTopLevelAncestor()) !=
                ImagesChooser.APPROVE_OPTION) return;
            // Every selected file is loaded below, even though only the first stays selected in
            // the chooser.
            File[] files = imagesChooser.getSelectedFiles();
            if (files == null || files.length == 0) return;
            // leave only the first file selected in the chooser
            if (files.length > 1) {
                imagesChooser.setSelectedFile(files[0]);
                imagesChooser.setSelectedFiles(new File[]{files[0]});
            }
            int colCount = context.getColCount();
            int rowCount = context.getRowCount();
            Link.Link2D link2D = context.getFocused().get2D();
            // Linear index of the focused cell in row-major order. For example, with 4 columns and
            // the focus on row 1, column 2, starti is 2 + 1*4 = 6.
            final int starti = link2D.col + link2D.row * colCount;
            final int len = files.length;
            int cnt = 0; // counts only successfully loaded images
            for (int i = 0; i < len; i++) {
                // The loaded files go into consecutive cells from the focused one, wrapping to the
                // next row after the last column. Because cnt counts only successes, a file that
                // fails to load leaves no empty cell. For example, with starti 6, 4 columns and
                // cnt 2, the index is 8, which is row 2, column 0.
                Link link = new Link((starti + cnt) / colCount, (starti + cnt) % colCount);
                try {
                    final AImage image = Tools.loadImageFromFile(
                        context.getASysEnv(), files[i].getAbsolutePath());
                    context.putValueAt(link, image);
                    context.putTitleAt(link, files[i].getName());
                    cnt++;
                } catch (Exception ex) {
                    // A file that fails to load is only reported. The loop goes on, and the next
                    // file takes the cell this one would have used.
                    ex.printStackTrace();
                }
            }
            // Grows the grid when the last filled cell lies on or beyond the current row count.
            // For example, with starti 6, cnt 3 and 4 columns, the last index is 8, which is row
            // 2, so rowCount becomes 3 if it was 3 or less. The grid is never shrunk here.
            if (len > 0 && rowCount <= (starti + cnt - 1) / colCount)
                context.setRowCount((starti + cnt - 1) / colCount + 1);
        } else if (e.getSource() == jButtonHtmlTemplate) {
            htmlEditor.setText(parameters.style.sHtmlTemplate);
            htmlEditor.setCaretPosition(0);
            // Modal editor for the HTML template. No text field or OK button is passed, unlike the
            // title and description editors.
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_html_template_title"),
                true,
                htmlEditor,
                new EditorOKListener(htmlEditor, null, null),
                null);
            editorDialog.show();
        } else if (e.getSource() == jButtonEditImageTitle) {
            // The editor starts from the text currently in the image title field, not from the
            // stored cell title.
            titleEditor.setText(jTextFieldImageTitle.getText());
            titleEditor.setCaretPosition(0);
            titleEditor.setPreferredSize(titleEditor.getMinimumSize());
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_edit_title_title"),
                true,
                titleEditor,
                new EditorOKListener(titleEditor, jTextFieldImageTitle, jButtonImageTitleOK),
                null);
            editorDialog.show();
        } else if (e.getSource() == jButtonEditImageDescr) {
            // The editor starts from the text currently in the image description field.
            descrEditor.setText(jTextFieldImageDescr.getText());
            descrEditor.setCaretPosition(0);
            descrEditor.setPreferredSize(descrEditor.getMinimumSize());
            JDialog editorDialog = HtmlEditor.createDialog(getTopLevelAncestor(),
                resBundle.getString("dialog_edit_descr_title"),
                true,
                descrEditor,
                new EditorOKListener(descrEditor, jTextFieldImageDescr, jButtonImageDescrOK),
                null);
            editorDialog.show();
        }
    }

    public void focused(CellFocusEvent event) {
        // The link is copied into a final local, so the deferred task uses the cell from this
        // event even if the focus moves again.
        final Link link = event.getLink();
        swingExecute(new Runnable() {
            public void run() {
                updateTitleAndDescrFields(link);
            }
        });
    }

    public void done(AppletContext appletContext) {
    }

    public void started(ProcessEvent event) {
    }

    public void stopped(ProcessEvent event) {
        // initialize() runs only once, on the first stopped event. It is queued before the field
        // refresh below.
        if (first)  {
            first = false;
            swingExecute(new Runnable() {
                public void run() {
                    initialize();
                }
            });
        }
        // The fields are refreshed after every stop, using whichever cell is focused when the task
        // runs.
        swingExecute(new Runnable() {
            public void run() {
                updateTitleAndDescrFields(context.getFocused());
            }
        });
    }

    private boolean first = true;
    private JPanel jPanelNamesBack;
    private JPanel jPanelHtmlTemplate;
    private JPanel jPanelFileNames;
    private JComboBox jComboBoxColor3;
    private JPanel jPanelSizes;
    private JLabel jLabelPrefixBack;
    private JPanel jPanelImageTitle;
    private JPanel jPanelJPGQualityFront;
    private JCheckBox jCheckBoxWidthFront;
    private JTextField jTextFieldDestFolder;
    private JLabel jLabelSizesCommentsFront;
    private JSpinner jSpinnerCellWidth;
    private JLabel jLabelLow1;
    private JPanel jPanelLoadImages;
    private JPanel jPanelImageDescrControls;
    private JButton jButtonHtmlTemplate;
    private JTextField jTextFieldPageTitle;
    private JLabel jLabelFileNamesCommentsUp;
    private JLabel jLabelCellSpacing;
    private JTextField jTextFieldPrefixBack;
    private JComboBox jComboBoxColor4;
    private JSpinner jSpinnerJPGQualityBack;
    private JPanel jPanel7;
    private JCheckBox jCheckBoxHeightFront;
    private JLabel jLabelGenerateBigImages;
    private JButton jButtonEditImageTitle;
    private JComboBox jComboBoxColor1;
    private JButton jButtonColor4;
    private JLabel jLabelColor3;
    private JButton jButtonImageTitleOK;
    private JComboBox jComboBoxColor2;
    private JLabel jLabelPostfixBack;
    private JLabel jLabelHigh1;
    private JLabel jLabelFileNamesComments;
    private JPanel jPanelStyle;
    private JLabel jLabelSizesComment;
    private JPanel jPanelMainPageFileName;
    private JPanel jPanelContent;
    private JCheckBox jCheckBoxHeightBack;
    private JTextField jTextFieldPostfixBack;
    private JPanel jPanelPageTitle;
    private JLabel jLabelLow;
    private JLabel jLabelColor5;
    private JLabel jLabel1;
    private JPanel jPanelImageDescrComments;
    private JSpinner jSpinnerCellSpacing;
    private JComboBox jComboBoxStyle;
    private JPanel jPanelColors;
    private JPanel jPanel3;
    private JSpinner jSpinnerJPGQualityFront;
    private JLabel jLabelBorderWidth;
    private JLabel jLabel2;
    private JSpinner jSpinnerHeightBack;
    private JSpinner jSpinnerWidthBack;
    private JCheckBox jCheckBoxBackImages;
    private JPanel jPanelImageTitleComments;
    private JProgressBar jProgressBarProcess;
    private JLabel jLabelXXX9;
    private JPanel jPanelNamesFront;
    private JPanel jPanel5;
    private JButton jButtonEditImageDescr;
    private JCheckBox jCheckBoxResizeBack;
    private JLabel jLabelPostfixFront;
    private JSlider jSliderJPGQualityFront;
    private JTextField jTextFieldPrefixFront;
    private JTextField jTextFieldImageDescr;
    private JSpinner jSpinnerCellPadding;
    private JTextField jTextFieldPostfixFront;
    private JLabel jLabelColor4;
    private JPanel jPanelJPGQualityBack;
    private JCheckBox jCheckBoxCellWidth;
    private JPanel jPanelJpgQuality;
    private JSpinner jSpinnerThumbnailBorderWidth;
    private JButton jButtonChooseFolder;
    private JPanel jPanelGeneral;
    private JButton jButtonRun;
    private JButton jButtonImageDescrOK;
    private JSpinner jSpinnerWidthFront;
    private JLabel jLabelControlsComments;
    private JLabel jLabelTitle;
    private JLabel jLabelLoadImages;
    private JLabel jLabelJpgQualityComments;
    private JLabel jLabelStyle;
    private JLabel jLabelXXX2;
    private JSpinner jSpinnerBorderWidth;
    private JLabel jLabelXXX7;
    private JLabel jLabelSizesCommentUp;
    private JPanel jPanelSizesComment;
    private JLabel jLabelXXX1;
    private JPanel jPanelSettings;
    private JLabel jLabelXXX8;
    private JSlider jSliderJPGQualityBack;
    private JPanel jPanelFileNamesContent;
    private JCheckBox jCheckBoxCropFront;
    private JLabel jLabelColor6;
    private JCheckBox jCheckBoxWidthBack;
    private JCheckBox jCheckBoxUseSubFolderBack;
    private JLabel jLabelCellImageTitle;
    private JLabel jLabelProgress;
    private JLabel jLabelMainPageFileName;
    private JPanel jPanelSizesBack;
    private JTextField jTextFieldSubFolderFront;
    private JTextField jTextFieldSubFolderBack;
    private JPanel jPanel6;
    private JPanel jPanelImageTitleControls;
    private JLabel jLabelColor2;
    private JButton jButtonColor5;
    private JPanel jPanelProgress;
    private JCheckBox jCheckBoxSeparateTitle;
    private JTextField jTextFieldImageTitle;
    private JPanel jPanelLayout;
    private JLabel jLabelHtmlTemplate;
    private JPanel jPanelSizesComment1;
    private JPanel jPanelSizesFront;
    private JButton jButtonColor6;
    private JLabel jLabelCellImageDescr;
    private JPanel jPanelStyleContent;
    private JSpinner jSpinnerHeightFront;
    private JTabbedPane jTabbedPane;
    private JButton jButtonColor3;
    private JPanel jPanelSizesContent;
    private JCheckBox jCheckBoxResizeFront;
    private JComboBox jComboBoxColor6;
    private JLabel jLabelThumbnailBorderWidth;
    private JLabel jLabelJPGQualityFront;
    private JLabel jLabelColorsComments;
    private JLabel jLabelPrefixFront;
    private JCheckBox jCheckBoxUseSubFolderFront;
    private JComboBox jComboBoxColor5;
    private JPanel jPanelControls;
    private JButton jButtonColor1;
    private JLabel jLabelXXX3;
    private JPanel jPanelFolder;
    private JLabel jLabelHigh;
    private JButton jButtonColor2;
    private JLabel jLabelXXX6;
    private JTextField jTextFieldMainPageFileName;
    private JButton jButtonLoadImages;
    private JPanel jPanelStyleChoose;
    private JLabel jLabelXXX5;
    private JPanel jPanelControlsButtons;
    private JLabel jLabelColor1;
    private JPanel jPanelFileNamesComments;
    private JPanel jPanelGeneralContent;
    private JLabel jLabelXXX4;
    private JLabel jLabelJPGQualityBack;
    private JLabel jLabelCellPadding;
    private JPanel jPanelTitle;
    private JScrollPane jScrollPane;
    private JPanel jPanelFileNamesCommentsUp;

    public ThumbnailCreator() {
        initComponents();
    }

}
