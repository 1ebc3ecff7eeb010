/*
 * Builds the function library shown to the user as a Swing menu or tree, and saves the tree back
 * to disk. The library is an XML file chosen by locale and found once by getLibraryXmlFile. That
 * one file feeds the DOM reader behind addToMenu and the SAX reader behind createTree, and
 * storeTree writes to it, so a saved tree reads back with the same node and function shape. In
 * development mode createTree also asks each installed package for its procedures. It adds them
 * under two extra branches: one with all of them and one with only those absent from the XML.
 * Choosing a leaf, by menu action, Enter or double-click, hands its Function to the caller's
 * Listener.
 */
package dorlavik.frame;

import tornetro.ASysEnv;
import tornetro.ASysProcTools;
import tornetro.ASystem;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SLibraryTools
{
    /**
     * Tracing level for addNodesFromEnv: 1 or more prints the time of each loading phase, and 2 or
     * more also prints each package's load time in milliseconds.
     */
    public static int debugLevel = 0;

    /**
     * Supplies the labels of the tree root and of its two development branches; the root label may
     * later be replaced by the XML's text attribute.
     */
    static ResourceBundle res = ResourceBundle.getBundle(
        "dorlavik.frame.Res");

    /**
     * Fills menu from the children of library; a null element, as getLibraryFromFile returns after
     * a failed parse, leaves the menu unchanged.
     */
    public static void addToMenu(JMenu menu, Element library, Listener listener)
    {
        addToMenuFromElement(menu, library, listener);
    }

    /**
     * Recursively turns each child element named node into a submenu or an item and returns how
     * many clickable items were added beneath root, which lets the caller decide whether a branch
     * deserves a submenu; non-element children and elements with other names are ignored.
     */
    private static int addToMenuFromElement(JMenu menu, Element root, Listener listener)
    {
        int result = 0;
        if (root == null)
            return result;
        for (Node child = root.getFirstChild(); child != null;
            child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element)child;
                if ("node".equals(element.getNodeName()))
                {
                    JMenu newMenu = new JMenu(element.getAttribute("text"));
                    // The submenu is built first and added only if it yields at least one item, so
                    // a node without usable children, such as a function leaf, falls through and
                    // becomes a plain item instead.
                    int subRes = addToMenuFromElement(newMenu, element, listener);
                    if (subRes > 0)
                    {
                        menu.add(newMenu);
                        result += subRes;
                    } else
                    {
                        JMenuItem newMenuItem =
                            new JMenuItem(element.getAttribute("text"));
                        // A local class with its own element field binds each item to the element
                        // it was made from; the function and text attributes are read at click
                        // time, not when the menu is built.
                        class MenuActionListener implements ActionListener
                        {
                            Element element;
                            public void actionPerformed(ActionEvent e)
                            {
                                listener.functionAssigned(new Function(
                                    element.getAttribute("function"),
                                    element.getAttribute("text")));
                            }
                        }
                        MenuActionListener menuActionListener =
                            new MenuActionListener();
                        menuActionListener.element = element;
                        newMenuItem.addActionListener(menuActionListener);
                        menu.add(newMenuItem);
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the library tree, with isDevMode adding the package-derived branches; the returned
     * tree calls listener only for leaves holding a Function, so group nodes never reach the
     * caller.
     */
    public static JTree createTree(ASysEnv env, Listener listener, boolean isDevMode)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
            res.getString("Dorlavik_Libraries"));

        DefaultMutableTreeNode envRootAll = new DefaultMutableTreeNode(
            res.getString("All_functions"));
        DefaultMutableTreeNode envRootNew = new DefaultMutableTreeNode(
            res.getString("New_functions"));
        // An empty exclusion set makes the All branch list every procedure, including those also
        // declared in the XML.
        if (isDevMode)
            addNodesFromEnv(env, envRootAll, new HashSet());

        Set xmlFunctions = new HashSet();
        // The XML must be read before the New branch is built, because it fills xmlFunctions with
        // the function names that addNodesFromEnv then skips; XML nodes go straight under root.
        addNodesFromXml(getLibraryXmlFile(), root, xmlFunctions);

        if (isDevMode)
        {
            addNodesFromEnv(env, envRootNew, xmlFunctions);
            // Empty branches are left out, and both are appended after the XML nodes.
            if (envRootAll.getChildCount() > 0)
                root.add(envRootAll);
            if (envRootNew.getChildCount() > 0)
                root.add(envRootNew);
        }
        JTree result = new JTree(root);
        // Opens the root row so the first level of the library is visible.
        result.expandRow(0);
        result.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_ENTER:
                        JTree jTree = (JTree)e.getSource();
                        DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
                        if (node != null && node.isLeaf())
                        {
                            Object userObject = node.getUserObject();
                            if (userObject instanceof Function)
                                listener.functionAssigned((Function)userObject);
                        }
                        break;
                }
            }
        });
        result.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A click count above 1 means a double or faster click; single clicks only change
                // the selection.
                if (e.getClickCount() > 1)
                {
                    JTree jTree = (JTree)e.getSource();
                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
                    if (node != null && node.isLeaf())
                    {
                        Object userObject = node.getUserObject();
                        if (userObject instanceof Function)
                            listener.functionAssigned((Function)userObject);
                    }
                }
            }
        });
        return result;
    }


    public static interface Listener
    {
        void functionAssigned(Function function);
    }
    /**
     * Tree user object for a callable entry: function is the full name passed to the listener and
     * written as the function attribute, and text is what the tree displays through toString.
     */
    public static class Function
    {
        final String function;
        final String text;

        Function(String function, String text)
        {
            this.function = function;
            this.text = text;
        }
        public String toString()
        {
            return text;
        }
    }


    /**
     * Encoding that storeTree writes with; the XML declaration passes null instead of a name when
     * it is UTF-8.
     */
    public static String charsetName = "UTF-8";

    static File libraryXmlFile;
    /**
     * Resolves and caches the library file in the parent folder of ASystem.getLibraryPath(),
     * trying the most specific locale name first. For locale en_US with no variant the candidates
     * are .library_en_US_.xml, .library_en_US.xml, .library_en.xml, then .library.xml. The last
     * one is returned even if it does not exist, and the cached choice holds for the rest of the
     * run; synchronized keeps concurrent first calls from racing on the cache.
     */
    static synchronized File getLibraryXmlFile()
    {
        if (libraryXmlFile != null)
            return libraryXmlFile;
        File root = new File(ASystem.getLibraryPath()).getParentFile();
        Locale locale = Locale.getDefault();
        File result = new File(root,
            ".library_" + locale.getLanguage() + "_" + locale.getCountry() +
            "_" + locale.getVariant() + ".xml");
        if (!result.exists())
            result = new File(root,
                ".library_" + locale.getLanguage() + "_" + locale.getCountry() +
                ".xml");
        if (!result.exists())
            result = new File(root,
                ".library_" + locale.getLanguage() + ".xml");
        if (!result.exists())
            result = new File(root, ".library.xml");
        libraryXmlFile = result;
        return result;
    }

    /**
     * Serialises the whole tree model, root label included, to the library file in charsetName,
     * overwriting it. The text is built in memory first; a write failure prints a trace and does
     * not reach the caller. The All and New branches are ordinary children with text labels, so
     * they are written as plain nodes when present.
     */
    public static void storeTree(ASysEnv env, JTree jTree)
    {
        File libraryXmlFile = SLibraryTools.getLibraryXmlFile();

        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)jTree.getModel().getRoot();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<?xml version=\"1.0\"").
            append(AStrings.xmlAttr("encoding", "UTF-8".equals(charsetName) ? null : charsetName)).
            append("?>\n").append("<library").append(AStrings.xmlAttr("text", ""+node.getUserObject())).
            append(">\n");
        int n = node.getChildCount();
        for (int i = 0; i < n; i++)
            appendNode(stringBuffer, (DefaultMutableTreeNode)node.getChildAt(i));
        stringBuffer.append("</library>");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(libraryXmlFile.getAbsoluteFile());
            OutputStreamWriter osw = new OutputStreamWriter(fos, charsetName);
            osw.write(stringBuffer.toString());
            // Closing the writer flushes its buffered characters; the finally block then closes
            // the underlying stream too, also when writing failed.
            osw.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (fos != null)
                try { fos.close(); } catch (Exception ex) { }
        }
    }

    /**
     * Writes one node and its subtree as nested node elements, indented two spaces per tree level,
     * so direct children of the root start with two spaces. Function nodes get text and function
     * attributes, which addNodesFromXml turns back into Function leaves, while other nodes get
     * only text. Nodes without children are self-closed.
     */
    static void appendNode(StringBuffer stringBuffer, DefaultMutableTreeNode node)
    {
        int level = node.getLevel();
        for (int i = 0; i < level; i++)
            stringBuffer.append("  ");
        stringBuffer.append("<node");
        Object userObject = node.getUserObject();
        if (userObject instanceof Function)
        {
            Function function = (Function)userObject;
            stringBuffer.append(AStrings.xmlAttr("text", function.text)).
                append(AStrings.xmlAttr("function", function.function));
        } else
            stringBuffer.append(AStrings.xmlAttr("text", ""+userObject));
        int childCount = node.getChildCount();
        if (childCount != 0)
        {
            stringBuffer.append(">\n");
            for (int i = 0; i < childCount; i++)
                appendNode(stringBuffer, (DefaultMutableTreeNode)node.getChildAt(i));
            for (int i = 0; i < level; i++)
                stringBuffer.append("  ");
            stringBuffer.append("</node>\n");
        } else
        {
            stringBuffer.append("/>\n");
        }
    }

    /**
     * Parses the library file into a DOM element for addToMenu, with external entities and
     * XInclude turned off; any failure, a missing file included, is printed and yields null.
     */
    public static Element getLibraryFromFile()
    {
        try
        {
            File libraryFile = getLibraryXmlFile();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setXIncludeAware(false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.parse(libraryFile).getDocumentElement();
        } catch (Throwable ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Streams the library XML with SAX, attaching its nodes beneath root and adding each function
     * attribute to xmlFunctions; on a parse error the nodes already attached stay in place and the
     * file path and stack trace are printed.
     */
    static void addNodesFromXml(File libraryXmlFile, final DefaultMutableTreeNode root,
        final Set xmlFunctions)
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try
        {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // node is the current parent: each start adds a child to it and descends, and each end
            // climbs back to that child's parent.
            class LibraryLoader extends DefaultHandler
            {
                int cnt;
                DefaultMutableTreeNode node;

                public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException
                {
                    cnt++;
                    // cnt is raised twice per start and lowered once per end, so this test is true
                    // only for the very first element; afterwards cnt is 2, and any later start
                    // compares a value of at least 2 here.
                    if (cnt++ == 1)
                    {
                        if (!qName.equals("library"))
                            throw new SAXException("invalid root tag " + qName +
                                " (library expected)");
                        String text = attributes.getValue("text");
                        if (text != null)
                            root.setUserObject(text);
                        node = root;
                        return;
                    } else
                    {
                        if (!qName.equals("node"))
                            throw new SAXException("invalid tag " + qName +
                                " (node expected)");
                        String text = attributes.getValue("text");
                        String function = attributes.getValue("function");
                        DefaultMutableTreeNode newNode;
                        // Without a function attribute the node is a group whose user object is
                        // its text string, or null if text is missing.
                        if (function == null)
                            newNode = new DefaultMutableTreeNode(text);
                        else
                        {
                            newNode = new DefaultMutableTreeNode(
                                new Function(function, text));
                            xmlFunctions.add(function);
                        }
                        node.add(newNode);
                        node = newNode;
                    }
                }

                public void endElement(String uri, String localName, String qName)
                    throws SAXException
                {
                    cnt--;
                    node = (DefaultMutableTreeNode)node.getParent();
                }
            }
            xmlReader.setContentHandler(new LibraryLoader());
            xmlReader.parse(libraryXmlFile.getAbsolutePath());
        } catch (Exception ex)
        {
            ATools.println("\nLoading " + libraryXmlFile.getAbsolutePath());
            ATools.flushPrinting();
            ex.printStackTrace();
        }
    }



    /**
     * Starting depth capacity of the node and flag caches in addNodesFromEnv; deeper paths grow
     * them.
     */
    private static final int START_NODES_LENGTH = 16;

    /**
     * Returns a copy of inArray grown to at least newLen, doubling when that is larger: length 16
     * asked for 20 becomes 32, asked for 40 becomes 40.
     */
    private static DefaultMutableTreeNode[] addNodeArrayLength(
        DefaultMutableTreeNode[] inArray, int newLen)
    {
        int len = inArray.length;
        DefaultMutableTreeNode[] result = new DefaultMutableTreeNode[Math.max(2 * len, newLen)];
        System.arraycopy(inArray, 0, result, 0, len);
        return result;
    }

    private static boolean[] addBoolArrayLength(boolean[] inArray, int newLen)
    {
        int len = inArray.length;
        boolean[] result = new boolean[Math.max(2 * len, newLen)];
        System.arraycopy(inArray, 0, result, 0, len);
        return result;
    }

    /**
     * Compares the tokens of one dotted or $-separated path with the nodes cached from the
     * previous path, level by level. Nodes are reused up to the first differing token; from there
     * fresh nodes are made and flagged unattached, even if later tokens match. For previous a.b.c
     * and new a.d.c, node a is kept while new d and c are made. Returns the token count; both
     * arrays must already hold it, since copies grown here stay local.
     */
    private static int updatePack(StringTokenizer tock, DefaultMutableTreeNode[] packs,
        boolean[] packsInTree)
    {
        int len = tock.countTokens();
        if (len > packs.length)
            packs = addNodeArrayLength(packs, len);
        if (len > packsInTree.length)
            packsInTree = addBoolArrayLength(packsInTree, len);

        int result = 0;
        boolean newPack = false;
        while (tock.hasMoreTokens())
        {
            String pack = tock.nextToken();
            if (newPack || packs[result] == null ||
                !packs[result].getUserObject().toString().equals(pack))
            {
                newPack = true;
                packs[result] = new DefaultMutableTreeNode(pack);
                packsInTree[result] = false;
            }
            result++;
        }
        return result;
    }

    /**
     * Attaches the first cnt cached nodes not yet in the tree, level 0 under root and each deeper
     * level under the level above, and flags them so later calls skip them; stops at the first
     * empty slot.
     */
    private static void checkNodesFromEnv(DefaultMutableTreeNode root,
        DefaultMutableTreeNode[] packs, boolean[] packsInTree, int cnt)
    {
        if (packs[0] == null)
            return;
        if (!packsInTree[0])
        {
            root.add(packs[0]);
            packsInTree[0] = true;
        }
        for (int k = 1; k < cnt; k++)
        {
            if (packs[k] == null)
                return;
            if (!packsInTree[k])
            {
                packs[k - 1].add(packs[k]);
                packsInTree[k] = true;
            }
        }
    }

    /**
     * Adds a branch per package path and procedure reported by the environment, skipping full
     * names found in xmlFunctions. Packages come from the comma list at /local/packages, and each
     * package's procedures come from running its $getProcedures procedure and reading the result
     * value. A package whose call fails is skipped.
     */
    static void addNodesFromEnv(ASysEnv env, DefaultMutableTreeNode root,
        Set xmlFunctions)
    {
        double t1 = ATools.timesecDouble();
        String[] packs = AStrings.split(env.getEnvString("/local/packages"), ",");
        // Sorting groups packages such as a.b and a.b.c next to each other, which is what lets
        // updatePack reuse their shared nodes instead of making duplicate branches.
        Arrays.sort(packs, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });

        double t2 = ATools.timesecDouble();
        String[] procedures = new String[packs.length];
        for (int i = 0; i < packs.length; i++)
        {
            try
            {
                double time1 = ATools.timemsDouble();
                procedures[i] =
                    ASysProcTools.execAndGetString(env,
                     env.newProcedure(packs[i] + ".$getProcedures"), "result");
                double time2 = ATools.timemsDouble();
                if (debugLevel >= 2)
                    ATools.println("^ " + packs[i] + " loaded in " +
                        ATools.toS(time2 - time1, 2) + " ms");
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        double t3 = ATools.timesecDouble();

        // Node and attached-flag caches, indexed by depth, for the current package path (aPacks)
        // and the current $-group path inside it (aProcs); they persist across iterations so
        // neighbouring entries share nodes.
        DefaultMutableTreeNode[] aPacks = new DefaultMutableTreeNode[START_NODES_LENGTH];
        boolean[] aPacksInTree = new boolean[START_NODES_LENGTH];
        Arrays.fill(aPacks, null);
        Arrays.fill(aPacksInTree, false);
        DefaultMutableTreeNode[] aProcs = new DefaultMutableTreeNode[START_NODES_LENGTH];
        boolean[] aProcsInTree = new boolean[START_NODES_LENGTH];
        Arrays.fill(aProcs, null);
        Arrays.fill(aProcsInTree, false);

        for (int i = 0; i < packs.length; i++)
        {
            if (procedures[i] == null)
                continue;
            // A result with no newline and no parenthesis is read as a comma list; otherwise
            // entries are one per line, since a parameter list in parentheses may itself contain
            // commas.
            StringTokenizer procsTokenizer = new StringTokenizer(procedures[i],
                procedures[i].indexOf("\n") == -1 && procedures[i].indexOf("(") == -1 ?
                "," : "\n");
            if (procsTokenizer.countTokens() == 0)
                continue;
            StringTokenizer packTokenizer = new StringTokenizer(packs[i], ".");
            if (packTokenizer.countTokens() > aPacks.length)
            {
                aPacks = addNodeArrayLength(aPacks, packTokenizer.countTokens());
                aPacksInTree = addBoolArrayLength(aPacksInTree, packTokenizer.countTokens());
            }
            int cntPacks = updatePack(packTokenizer,
                aPacks, aPacksInTree);
            boolean setPacksInTree = false;
            boolean clearProcList = false;
            while (procsTokenizer.hasMoreTokens())
            {
                String proc = procsTokenizer.nextToken();
                String function = packs[i] + "." + proc;
                if (xmlFunctions.contains(function))
                    continue;
                // Package nodes are attached only once a procedure survives the XML filter, so a
                // package whose procedures all appear in the XML gets no branch; its cached nodes
                // stay unattached and can still be attached for a later package with the same
                // prefix.
                if (!setPacksInTree)
                {
                    checkNodesFromEnv(root, aPacks, aPacksInTree, cntPacks);
                    setPacksInTree = true;
                }
                int index1 = proc.indexOf("$");
                int index2 = proc.indexOf("(");
                // A $ before any parameter list marks group prefixes. Proc grp$sub$run(x) in
                // package p gives nodes grp then sub under p's node and a leaf labelled run(x)
                // whose function is p.grp$sub$run(x); a $ found only inside the parentheses does
                // not count.
                if (index1 > -1 && (index2 == -1 || index1 < index2))
                {
                    String procName;
                    if (index2 == -1)
                        procName = proc;
                    else
                        procName = proc.substring(0, index2);
                    int index = procName.lastIndexOf("$");
                    StringTokenizer procTokenizer =
                        new StringTokenizer(procName.substring(0, index), "$");
                    if (procTokenizer.countTokens() > aProcs.length)
                    {
                        aProcs = addNodeArrayLength(aProcs, procTokenizer.countTokens());
                        aProcsInTree = addBoolArrayLength(aProcsInTree, procTokenizer.countTokens());
                    }
                    int cntProcs = updatePack(procTokenizer,
                        aProcs, aProcsInTree);
                    // Group nodes hang under the deepest node of the package path.
                    checkNodesFromEnv(aPacks[cntPacks - 1], aProcs, aProcsInTree, cntProcs);
                    aProcs[cntProcs - 1].add(
                        new DefaultMutableTreeNode(new Function(function,
                        proc.substring(index + 1))));
                    clearProcList = true;
                } else
                    aPacks[cntPacks - 1].add(
                        new DefaultMutableTreeNode(new Function(function, proc)));

            }

            // Group caches are reset per package, so a following package with equal group names
            // gets its own nodes; aProcs needs clearing only when groups were used, since
            // otherwise it is still empty.
            if (clearProcList)
                Arrays.fill(aProcs, null);
            Arrays.fill(aProcsInTree, false);
        }
        double t4 = ATools.timesecDouble();
        // Reports the three phases separately: reading the package list, running each package's
        // $getProcedures, and building the tree.
        if (debugLevel >= 1)
        {
            ATools.println( "^ Dynamic loading packages list: "
                + ATools.toS(t2 - t1, 3) + " sec packages, "
                + ATools.toS(t3 - t2, 3) + " sec procedures, "
                + ATools.toS(t4 - t3, 3) + " sec building tree");
        }
    }
}
