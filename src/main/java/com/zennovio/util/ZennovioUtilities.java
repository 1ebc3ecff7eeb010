/*
 * Checks whether a directory is a panel (a directory holding a .cells.xml file) and copies panels
 * on disk. When copying, a panel whose XML names a "super" panel gets the super panel's files
 * first, then its own, and then a .cells.xml that merges both. It also turns a dash-separated
 * base-36 string into a small number through modular exponentiation, and forwards end-of-session
 * listeners to the EndSession singleton.
 */
package com.zennovio.util;

import tornetro.lib.AFiles;
import tornetro.lib.AStrings;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

public class ZennovioUtilities {
    /**
     * Accepts only a directory that passes AFiles.isUsualFileOrSubdir, whose name does not start
     * with "." and which directly contains a .cells.xml file.
     */
    public static boolean isZennovio(File pathname) {
        if (!AFiles.isUsualFileOrSubdir(pathname))
            return false;
        if (!pathname.isDirectory())
            return false;
        if (pathname.getName().startsWith("."))
            return false;
        return new File(pathname, ".cells.xml").exists();
    }

    /**
     * Recursively recreates the tree of src under dst. Each file is created if absent and then
     * filled by AFiles.copyFile. Files already in dst that src lacks are left in place.
     */
    public static void copyDir(File src, File dst) throws IOException {
        dst.mkdirs();
        File[] list = src.listFiles();
        for (int i = 0; i < list.length; i++) {
            File target = new File(dst, list[i].getName());
            if (list[i].isDirectory())
                copyDir(list[i], target);
            else {
                target.createNewFile();
                AFiles.copyFile(list[i], target);
            }
        }
    }

    private static AStrings.Tag loadPanelXml(File panel) throws IOException {
        return AStrings.Tag.parse(AFiles.loadFileAsString(new File(panel, ".cells.xml"), "UTF-8"));
    }

    /**
     * Writes an XML declaration line before the tag text, in UTF-8, the same encoding loadPanelXml
     * reads with.
     */
    private static void savePanelXml(File panel, AStrings.Tag xml) throws IOException {
        AFiles.saveFileFromString(new File(panel, ".cells.xml"), "UTF-8",
            "<?xml version=\"1.0\"?>\n" + xml.toString());
    }

    /**
     * Builds a merged tag from tags re-parsed from the text of both arguments. Same-named
     * attributes and child tags of the super tag are replaced by those of xml, and entries only in
     * xml are appended. For example, super attributes a=1,b=2 and new attributes b=3,c=4 give
     * a=1,b=3,c=4. Child tags are swapped whole by name, not merged recursively.
     */
    private static AStrings.Tag unitePanelXml(AStrings.Tag superXml, AStrings.Tag xml) {
        AStrings.Tag result = AStrings.Tag.parse(superXml.toString());
        AStrings.Tag newXml = AStrings.Tag.parse(xml.toString());
        AStrings.Attr[] attrs = result.attrs;
        AStrings.Attr[] attrsNew = newXml.attrs;
        int attrsNewCount = attrsNew.length;
        // Each super attribute takes the first unused new attribute of the same name. Used entries
        // are nulled and counted down, so a new attribute replaces at most one super entry and
        // only leftovers remain for appending.
        for (int i = 0; i < attrs.length; i++) {
            String name = attrs[i].name;
            for (int k = 0; k < attrsNew.length; k++)
                if (attrsNew[k] != null)
                    if (name.equals(attrsNew[k].name)) {
                        attrs[i] = attrsNew[k];
                        attrsNew[k] = null;
                        attrsNewCount--;
                        break;
                    }
        }
        // Leftover new attributes go after the super ones, keeping their order in xml.
        if (attrsNewCount > 0) {
            AStrings.Attr[] resultAttrs = new AStrings.Attr[attrs.length + attrsNewCount];
            for (int i = 0; i < attrs.length; i++)
                resultAttrs[i] = attrs[i];
            int n = attrs.length;
            for (int i = 0; i < attrsNew.length; i++)
                if (attrsNew[i] != null)
                    resultAttrs[n++] = attrsNew[i];
            result.attrs = resultAttrs;
        }
        AStrings.Tag[] tags = result.tags;
        AStrings.Tag[] tagsNew = newXml.tags;
        int tagsNewCount = tagsNew.length;
        // Same replace-then-append pass as for attributes, applied to the direct child tags.
        for (int i = 0; i < tags.length; i++) {
            String name = tags[i].name;
            for (int k = 0; k < tagsNew.length; k++)
                if (tagsNew[k] != null)
                    if (name.equals(tagsNew[k].name)) {
                        tags[i] = tagsNew[k];
                        tagsNew[k] = null;
                        tagsNewCount--;
                        break;
                    }
        }
        if (tagsNewCount > 0) {
            AStrings.Tag[] resultTags = new AStrings.Tag[tags.length + tagsNewCount];
            for (int i = 0; i < tags.length; i++)
                resultTags[i] = tags[i];
            int n = tags.length;
            for (int i = 0; i < tagsNew.length; i++)
                if (tagsNew[i] != null)
                    resultTags[n++] = tagsNew[i];
            result.tags = resultTags;
        }
        return result;
    }

    /**
     * Copies a panel into dst. If its .cells.xml has a "super" attribute, the named panel is
     * copied first and the two XML files are merged.
     */
    public static void copyZennovio(File src, File dst) throws IOException {
        AStrings.Tag srcCells = loadPanelXml(src);
        AStrings.Tag untCells = null;
        String superName = srcCells.attr("super");
        if (superName != null) {
            // The super panel is looked up as a sibling directory of src.
            File superSrc = new File(src.getParent(), superName);
            AStrings.Tag superCells = loadPanelXml(superSrc);
            untCells = unitePanelXml(superCells, srcCells);
            copyDir(superSrc, dst);
        }
        // Copying src after the super panel lets src's files overwrite same-named super files,
        // including .cells.xml.
        copyDir(src, dst);
        // Saving last replaces the .cells.xml just copied from src with the merged version.
        if (untCells != null)
            savePanelXml(dst, untCells);
    }

    /**
     * Computes zennovio number for the specified base-36 string (dashes are ignored).
     *
     * @param s zennovio string
     * @return zennovio number, or 0 if the result does not fit in 30 bits
     */
    public static int getZennovioNumber(String s) {
        String sN = "2biybvte0iaf1vf67e1wqlx4nbuy6z";
        String sE = "ne67igr8o6oqxk27ksg7zfnrobyn5";
        // Dashes are stripped before parsing, so "AB-CD" is read as "ABCD". Any other character
        // outside base 36 makes the BigInteger constructor throw NumberFormatException.
        String sM = s.replaceAll("[\\-]", "");
        BigInteger biC = new BigInteger(sM, 36);
        BigInteger biN = new BigInteger(sN, 36);
        BigInteger biE = new BigInteger(sE, 36);
        //следующая операция является медленной
        BigInteger biM = biC.modPow(biE, biN);
        // A result of at most 30 bits fits in 0..1073741823, so intValue keeps it non-negative.
        // Anything longer gives 0.
        if (biM.bitLength() > 30)
            return 0;
        return biM.intValue();
    }

    public static void addEndSessionListener(EndSessionListener listener) {
        EndSession.getInstance().addEndSessionListener(listener);
    }

    public static void removeEndSessionListener(EndSessionListener listener) {
        EndSession.getInstance().removeEndSessionListener(listener);
    }
}
