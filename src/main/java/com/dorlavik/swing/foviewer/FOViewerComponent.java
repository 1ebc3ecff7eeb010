/*
 * Swing panel that shows a rendered FO document one page at a time as an image in a scroll pane,
 * with paging, zoom, drag-panning, a popup option menu, printing and PDF export. The client
 * renders and pages the document, and AwtContext feeds it the reader from readerSource. AwtContext
 * disables every registered control while rendering runs and, at the end, refills the page combo
 * and goes to the first page. The public inner listener classes receive their toolbar controls
 * through BeforeAttach, which stores each one in controls and, for paging and zoom, in the
 * matching field. Page moves go through the page combo's selection, whose listener performs the
 * actual page change.
 */
package com.dorlavik.swing.foviewer;

import tornetro.ASysException;
import tornetro.lib.AFiles;
import tornetro.lib.ATools;
import tornetro.swing.ASwingUtilities;

import com.dorlavik.swing.PanCapability;
import com.dorlavik.swing.SwingUtility;
import com.dorlavik.swing.outfitter.AbstractListener;
import com.dorlavik.swing.outfitter.ComponentOutfitter;
import com.dorlavik.swing.outfitter.IOutfitHost;
import com.dorlavik.swing.outfitter.IOutfittable;
import com.dorlavik.swing.outfitter.OutfitContext;
import com.dorlavik.swing.prefs.BundleSettings;
import com.dorlavik.swing.prefs.ISettings;
import com.dorlavik.swing.prefs.IWritableSettings;
import com.dorlavik.text.FileType;
import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.FopUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import org.apache.fop.apps.FOPException;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.pdf.PDFRenderer;
import org.apache.fop.viewer.ProgressListener;

public class FOViewerComponent extends JPanel implements IOutfitHost, ProgressListener {
    
    /**
     * Source of every dialog text, label pattern and resource path used here; it is also handed to
     * SaveAs for the PDF dialog texts.
     */
    final static protected ISettings res = new BundleSettings("com.dorlavik.swing.foviewer.resources.FOViewerComponent");

    final private static FileType PDF_TYPE = new FileType("pdf");

    /**
     * Serves as the renderer for the on-screen context and as the Pageable for printing; it also
     * reports page number, page count and scale.
     */
    final private FopAwtClient client = new FopAwtClient(this);    
    final private XmlUtility.IReaderSource readerSource;            
    /**
     * The option menu loads its state from here at construction and writes it back in Dispose.
     */
    final private IWritableSettings settings;    
    final private FopUtility.IDocumentContext documentContext = new AwtContext();
    final private PanCapability panCapability;
    
    /**
     * Every control registered through BeforeAttach; AwtContext enables or disables them all
     * together around a rendering run.
     */
    final private Set controls = new HashSet();    
    private OptionMenu menu;    
    private JComboBox zoom;
    private JComboBox page;
    private JButton firstPage;
    private JButton prevPage;
    private JButton nextPage;
    private JButton lastPage;
    /**
     * The page combo's own listener, kept so EndRendering can detach it while the items are
     * rebuilt.
     */
    private ActionListener pageListener;
    /**
     * The zoom combo's selection at the moment it was attached, restored by ResetZoom.
     */
    private int defaultZoomIndex;
    private JLabel progress;
    private JScrollPane view;
    private JLabel viewImageLabel;
    private JPanel status;
    private JLabel paging;
    
    /**
     * initComponents must run first because InitMenu and PanCapability both use viewImageLabel and
     * view. The toolbar is outfitted only when ui is not null, so the paging and zoom fields are
     * set only in that case.
     */
    public FOViewerComponent(
            JComponent ui, 
            XmlUtility.IReaderSource readerSource, 
            IWritableSettings settings)
    {
        assert readerSource != null && settings != null;
        
        this.readerSource = readerSource;
        this.settings = settings;
        initComponents();
                
        InitMenu();
        
        panCapability = new PanCapability(viewImageLabel, view);
        
        client.setProgressListener(this);
        
        if (ui != null) {
            new ComponentOutfitter(this)
                .Outfit(new OutfitContext(this, 
                						  cachedFOViewerComponentClass == null ? (cachedFOViewerComponentClass = classForName("com.dorlavik.swing.foviewer.FOViewerComponent")) : cachedFOViewerComponentClass, 
                						  ui, 
                						  "FOViewerComponentToolbar"));
        }
    }
    
    /**
     * Example: 42 shows "42%", and with the message "Rendering" it shows "Rendering 42%".
     */
    public void progress(int percentage) {
        progress(new String(new StringBuffer().append(percentage).append("%").toString()));
    }
    
    public void progress(int percentage, String message) {
        progress(new String(new StringBuffer().append(message).append(" ").append(percentage).append("%").toString()));
    }

    /**
     * Posts the label update to the event dispatch thread, so it may be called from any thread.
     */
    public void progress(final String message) {
        SwingUtilities.invokeLater(new Runnable() {            
            public void run() {
                progress.setText(message.toString());
            }
        });
    }

    public ISettings GetSettings() {
        return res;
    }

    public Class GetResourceClass() {
        return cachedFOViewerComponentClass == null ? (cachedFOViewerComponentClass = classForName("com.dorlavik.swing.foviewer.FOViewerComponent")) : cachedFOViewerComponentClass;
    }
        
    final public void RequestFocus() {
        view.requestFocusInWindow();
    }
    
    final public void Render() {
        client.RenderDocument(); 
    }
    
    final public void Dispose() {
        menu.SaveSettings(settings);
    }
    
    final FopUtility.IDocumentContext GetDocumentContext() {
        return documentContext;
    }

    /**
     * Prints through the client as the Pageable. It returns true only when the dialog is accepted
     * and printing does not throw. A null attribute set uses the plain print() overload.
     */
    final public boolean PrintDocument(PrintRequestAttributeSet attributes, PageSize pageSize) {
        PrinterJob j = PrinterJob.getPrinterJob();
        j.setPageable(client);
        if (ASwingUtilities.showModalPrintDialog(j, attributes)) {
            try {
                if (attributes == null) j.print();
                else j.print(attributes);
                return true;
            }
            catch (PrinterException x) {
                x.printStackTrace();
            } 
        }
        return false;
    }
    
    /**
     * A null file means the user backed out; otherwise the PDF is written on a background thread.
     */
    public void saveAsPdf() {
        File f = SwingUtility.SaveAs(PDF_TYPE, this, res);        
        if (f != null) RenderPdf(f);                        
    }
    
    /**
     * The popup is checked on both press and release because platforms differ in which of the two
     * events is the popup trigger.
     */
    private void InitMenu() {
        menu = new OptionMenu(this);
        menu.AddSemanticListener(client);
        menu.LoadSettings(settings);        
        viewImageLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {        
                if (e.isPopupTrigger()) menu.show(viewImageLabel, e.getX(), e.getY());
            }
            public void mouseReleased(MouseEvent e) {        
                if (e.isPopupTrigger()) menu.show(viewImageLabel, e.getX(), e.getY());
            }
        });
    }
    
    /**
     * Moves relative to the client's current page. The request still passes through the page
     * combo, as every page change does.
     */
    final void AdvancePage(boolean isForward) {
        GoToPage(client.getPageNumber() + (isForward ? 1 : -1));
    }
    
    /**
     * Combo index i stands for page i+1, since EndRendering fills the items 1..n. The combo's
     * listener turns the selection back into an index and renders that page.
     */
    final void GoToPage(int i) {
        assert i >= 0 && i < page.getItemCount();        
        page.setSelectedIndex(i);        
    }

    /**
     * Out-of-range indexes are ignored. With 5 pages, index 4 disables Next and Last, and index 0
     * disables Previous and First. The page combo itself is disabled when there is only one page.
     * Each new page starts scrolled to the top.
     */
    private void GoToPageImplementation(int i) {
        int n = client.getPageCount();
        if (i >= 0 && i < n){
            client.setPageNumber(i);
            client.RenderPage();          
            view.getVerticalScrollBar().setValue(0);

            boolean f = i != n - 1;
            nextPage.setEnabled(f);
            lastPage.setEnabled(f);                
            f = i != 0; 
            prevPage.setEnabled(f);
            firstPage.setEnabled(f);
            page.setEnabled(n != 1);
        }
    }
     
    /**
     * The current zoom text, with a trailing '%', fills {0} in the message. The zoom is reset
     * afterwards.
     */
    final void ShowRenderError(String keyPrefix) {
        JOptionPane.showMessageDialog(
                getParent(), 
                MessageFormat.format(res.Get(keyPrefix + ".message", ""), MakeZoomItemDisplayable()),
                res.Get(keyPrefix + ".title", ""),
                JOptionPane.WARNING_MESSAGE);
        ResetZoom();
    }
    
    /**
     * The paging label gets 1-based numbers: page index 2 of 10 pages shows with arguments 3 and
     * 10.
     */
    final void DisplayPage(Image i) {        
        viewImageLabel.setIcon(new ImageIcon(i));
        paging.setText(
            MessageFormat.format(
                    res.Get("paging_status_label", ""), 
                    new Integer(client.getPageNumber()+1),
                    new Integer(client.getPageCount())));
    }
    
    /**
     * Multiplies or divides the scale by 1.3: 100 becomes 130, then 169 when zooming in again, or
     * about 76.92 when zooming out from 100. The new value goes into the combo editor followed by
     * '%'; this method does not render.
     */
    final void ZoomPage(boolean isZoomIn) { 
        double scale = client.getScaleFactor();
        client.setScaleFactor(scale = isZoomIn ? scale *= 1.3 : (scale /= 1.3));        
        zoom.getEditor().setItem(ATools.toS(scale, 2) + "%");
    }
    
    /**
     * The result is fed to Double.parseDouble; text that still fails to parse is ignored by the
     * caller.
     */
    private String MakeZoomItemParsable() {
    	String s = zoom.getEditor().getItem().toString();
    	if (s.endsWith("%")) s = Strings.ExtractToLast(s, "%");		
    	return s;
    }
    
    /**
     * Example: "150" becomes "150%", while "150%" is left as it is.
     */
    private String MakeZoomItemDisplayable() {
    	String s = zoom.getEditor().getItem().toString();
    	if (!s.endsWith("%")) s = new StringBuffer().append(s).append('%').toString();
    	return s;
    }

    private void ZoomAndRenderPage(boolean isZoomIn) { 
        ZoomPage(isZoomIn);
        client.RenderPage();
    }
    
    /**
     * The scale factor 100.0 is set first. Selecting the default entry then also notifies the zoom
     * combo's listener.
     */
    private void ResetZoom() {
        client.setScaleFactor(100.0);
        zoom.setSelectedIndex(defaultZoomIndex);
    }
       
    /**
     * Runs at minimum priority so export does not compete with the UI. The stream is closed in
     * finally and close errors are ignored. An IOException is rethrown on that worker thread as
     * ASysException.
     */
    private void RenderPdf(final File f) {        
        new Thread() {
            {
                setPriority(Thread.MIN_PRIORITY);
            }            
            public void run() {
                java.io.OutputStream os = null;
                try {
                    FopUtility.RenderDocument(new PdfContext(os = new FileOutputStream(f)));
                }
                catch (IOException x) {
                    throw new ASysException(x);
                }
                finally{
                    if (os != null) try{os.close();}catch(IOException x){}
                }
            }
        }.start();
    }
    
    private void initComponents() {
        view = new JScrollPane();
        viewImageLabel = new JLabel();
        status = new JPanel();
        paging = new JLabel();
        progress = new JLabel();

        setLayout(new BorderLayout());

        view.setMinimumSize(new Dimension(50, 50));
        view.setPreferredSize(new Dimension(640, 480));
        view.getVerticalScrollBar().setUnitIncrement(10);
        view.getViewport().setBackground((Color)UIManager.getDefaults().get("Desktop.background"));
        view.setViewportView(viewImageLabel);

        add(view, BorderLayout.CENTER);

        status.setLayout(new BorderLayout(2, 2));

        paging.setBorder(new EtchedBorder());
        paging.setPreferredSize(new Dimension(200, paging.getFontMetrics(paging.getFont()).getHeight() + 4));
        status.add(paging, BorderLayout.WEST);

        progress.setBorder(new EtchedBorder());
        status.add(progress, BorderLayout.CENTER);

        add(status, BorderLayout.SOUTH);
        
    }

    /**
     * Filled on first use by the two accessors that need the component's Class object.
     */
    static Class cachedFOViewerComponentClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
    
    public final class SaveAsPdfActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add((JComponent)o);
        }	       
        public void actionPerformed(ActionEvent e) {
            saveAsPdf();
        }
    }
    
    public final class ZoomComboActionListener extends AbstractListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only "comboBoxChanged" is handled; other commands such as "comboBoxEdited" are
            // ignored.
            if (e.getActionCommand().equals("comboBoxChanged")) {
                double scale;
                try {
                    scale = Double.parseDouble(MakeZoomItemParsable());
                }
                catch (NumberFormatException x) {
                    return;
                }
                // Unparsable text and scales below 1.0 leave the current zoom and page untouched.
                if (scale >= 1.0) {
                    client.setScaleFactor(scale);
                    client.RenderPage();
                }
            }
        }
        /**
         * Also records the combo's initial selection as the default for ResetZoom.
         */
        public void BeforeAttach(IOutfittable o) {
            controls.add(zoom = (JComboBox)o);
            defaultZoomIndex = zoom.getSelectedIndex();
        }
    }

    public final class ZoomInActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add((JComponent)o);
        }
        public void actionPerformed(ActionEvent e) {
            ZoomAndRenderPage(true);
        }
    }

    public final class ZoomOutActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add((JComponent)o);
        }
        
        public void actionPerformed(ActionEvent e) {
            ZoomAndRenderPage(false);
        }
    }

    public final class PageComboActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add(page = (JComboBox)o);
            pageListener = this;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("comboBoxChanged")) {
                int i;
                // The item is a 1-based page number, so "3" becomes index 2 after the decrement;
                // non-numeric text is ignored.
                try {i = Integer.parseInt(page.getEditor().getItem().toString());}catch(NumberFormatException x){return;}
                GoToPageImplementation(--i);
            }
        }
    }

    public final class LastPageActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add(lastPage = (JButton)o);
        }
        public void actionPerformed(ActionEvent e) {
            GoToPage(client.getPageCount() - 1);
        }
    }

    public final class NextPageActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add(nextPage = (JButton)o);
        }
        public void actionPerformed(ActionEvent e) {
            AdvancePage(true);
        }
    }
    
    public final class PrevPageActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add(prevPage = (JButton)o);
        }
        public void actionPerformed(ActionEvent e) {
            AdvancePage(false);
        }
    }
        
    public final class FirstPageActionListener extends AbstractListener implements ActionListener {
        public void BeforeAttach(IOutfittable o) {
            controls.add(firstPage = (JButton)o);
        }
        public void actionPerformed(ActionEvent e) {
            GoToPage(0);
        }
    }
    
    /**
     * Renders to PDF into the given stream, reading the same document and error fallback as the
     * on-screen context.
     */
    private final class PdfContext extends FopUtility.AbstractDocumentContext {
        
        private OutputStream output;
        
        PdfContext(OutputStream os) {
            output = os;
        }
                      
        public Renderer GetRenderer() {
            return new PDFRenderer();
        }        
        
        public OutputStream GetOutputStream() {
            return output;
        }
        
        public Reader GetReader() throws IOException {
            return documentContext.GetReader();
        } 
        
        public Reader GetEmergencyReader(FOPException x) throws IOException {
            return documentContext.GetEmergencyReader(x);
        }
    }
    
    /**
     * On-screen rendering context: reads from readerSource, renders through the client, and
     * toggles the toolbar around each run.
     */
    private final class AwtContext extends FopUtility.AbstractDocumentContext {
        
        private void EnableControls(boolean isOn) {
            for (Iterator i = controls.iterator(); i.hasNext(); ) {
                ((JComponent)i.next()).setEnabled(isOn);    
            }
        }
        
        public Reader GetReader() throws IOException {
            return readerSource.GetReader();
        }
        
        /**
         * Builds a replacement document from the exception text and a UTF-8 template. The template
         * is loaded from the resource path configured under "render_error_page_path".
         */
        public Reader GetEmergencyReader(FOPException x) throws IOException {
            return new StringReader(FopUtility.ThrowableToString(x, true, AFiles.loadStreamAsString(FOViewerComponent.class.getResourceAsStream(res.Get("render_error_page_path", "")), "UTF-8", true)));
        }
        
        public void StartRendering() {
            EnableControls(false);
        }
        
        /**
         * Runs on the event dispatch thread. The page listener is detached while the items are
         * rebuilt so removeAllItems and addItem trigger no page changes, and finally reattaches it
         * even on failure. GoToPage(0) then shows the first page through that listener.
         */
        public void EndRendering() {
            SwingUtilities.invokeLater(new Runnable() {
            
                public void run() {
                    int n = client.getPageCount();
                    page.removeActionListener(pageListener);
                    try { 
                        page.removeAllItems();
                        page.setToolTipText(MessageFormat.format(res.Get("go_to_page_label", ""), new Integer(n)));
                        for(int i = 1; i <= n; i++) page.addItem(new Integer(i));
                    }
                    finally { page.addActionListener(pageListener); }
                    EnableControls(true);
                    GoToPage(0);
                }
            });
        }
    
        public Renderer GetRenderer() {
            return client;
        }
    }

}
