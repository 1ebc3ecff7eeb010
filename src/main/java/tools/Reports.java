/*
 * Builds an HTML report from a template whose special comments declare arguments and call
 * functions whose output replaces the comment. getProcInfo and execProcedure each first store the
 * env, the interned procedure name and the output mode in fields. Each then loads the template
 * through getHtmlTemplateArg and runs analyseTemplate, which fills args, argNames and
 * templateCommentTags. execProcedure goes on to call convertTemplateToHtmlPage, which reads those
 * fields and fills htmlString and htmlPage. Because every step communicates through instance
 * fields, the steps must run in this order on the same instance.
 */
package tools;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.ASysProc;
import tornetro.ASysProcInfo;
import tornetro.ASysProcTools;
import tornetro.ASysType;
import tornetro.ASystem;
import tornetro.lib.AException;
import tornetro.lib.AFiles;
import tornetro.lib.AStrings.Tag;
import tornetro.lib.ATools;
import tornetro.lib.HtmlPage;
import tornetro.s7.S7ExportableAbstract;
import tornetro.s7.S7SysProcInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * System plugin <tt>Reports</tt> generates HTML reports based on templates.
 *
 * <p>There are two actions, provided by this plugin: <tt>makeHtml</tt>
 * and <tt>makeHtmlString</tt>.
 * Both they are based on transferring HTML templates with some embedded
 * "commands". These commands are placed inside special comments like
 * <tt>&lt;!--HtmlTemplateHead ... --&gt;</tt> (declaring the arguments) and
 * <tt>&lt;!--HtmlTemplateInclude ... --&gt;</tt> (calling functions, whose
 * results are inserted into the report).
 * Action <tt>makeHtmlString</tt> returns the resulting HTML text as String result,
 * while action <tt>makeHtml</tt> saves it into the file of an <tt>HtmlPage</tt> result.
 */
public class Reports extends S7ExportableAbstract {
    /**
     * Name of the extra string argument passed to every template function when the result is an
     * HtmlPage. Its value is the output page's directory.
     */
    public static final String HTML_DIRECTORY_ARG_NAME_FOR_TEMPLATE_FUNCTIONS =
        "htmlDirectory";


    public static final int DEFAULT_ARGUMENTS_NUMBER = 1;
        // Number of arguments, provided by this plugin by default;
        // only argument "htmlTemplate" is provided itself.


    public static class AlviRexSection {
        public static int debugLevel = 0;

        /**
         * Prefix added to include function names that contain no dot, so a function named text
         * becomes tools.reports.TemplateFunctions.text.
         */
        public static String defaultTemplateFunctionsModule =
            "tools.reports.TemplateFunctions";

        /**
         * Sample template offered as the htmlTemplate default. It declares text1 and text2, uses
         * two includes that reference them by valueref, and has one include that passes a literal
         * value.
         */
        public static String defaultTemplate =
            ""
            + "<html>\n"
            + "  <body>\n"
            + "    <!--HtmlTemplateHead\n"
            + "  <arg name=\"text1\" class=\"String\"/>\n"
            + "  <arg name=\"text2\" class=\"String\"/>-->\n"
            + "    <h1>Report sample</h1>\n"
            + "    <h3>1st section</h3>\n"
            + "    <!--HtmlTemplateInclude\n"
            + "<function name=\"" + defaultTemplateFunctionsModule + ".text\">\n"
            + "  <arg name=\"data\" valueref=\"text1\"/>\n"
            + "</function>-->\n"
            + "    <h3>2nd section</h3>\n"
            + "    <!--HtmlTemplateInclude\n"
            + "<function name=\"" + defaultTemplateFunctionsModule + ".text\">\n"
            + "  <arg name=\"data\" valueref=\"text2\"/>\n"
            + "</function>-->\n"
            + "    <h3>3rd section</h3>\n"
            + "    <!--HtmlTemplateInclude\n"
            + "<function name=\"" + defaultTemplateFunctionsModule + ".text\">\n"
            + "  <arg name=\"data\" value=\"Some text\"/>\n"
            + "</function>-->\n"
            + "  </body>\n"
            + "</html>\n";
    }


    public static abstract class LocalException extends AException {
        public LocalException() {}
        public LocalException(String message) {
            super(message);
        }
    }

    /**
     * Describes the htmlTemplate argument itself, in category text, with the sample template as
     * its default. analyseTemplate appends it after the template's own arguments.
     */
    public static ASysProcInfo.Arg defaultArgumentInfo(ASysEnv env) {
        return new ASysProcInfo.Arg("htmlTemplate", "String", "text", null,
            AlviRexSection.defaultTemplate);
    }

    /**
     * Argument list used when the template is empty: the two arguments the sample template
     * declares, followed by htmlTemplate.
     */
    public static ASysProcInfo.Arg[] defaultArgumentsInfo(ASysEnv env) {
        return new ASysProcInfo.Arg[] {
            new ASysProcInfo.Arg("text1", "String", null, null, "Text1"),
            new ASysProcInfo.Arg("text2", "String", null, null, "Text2"),
            defaultArgumentInfo(env),
        };
    }

    /**
     * makeHtml yields an HtmlPage, and any other name yields a String. intern() is what makes the
     * == comparison against the literal reliable.
     */
    public static ASysProcInfo.Res[] resultsInfo(ASysEnv env, String procName) {
        return new ASysProcInfo.Res[] {
            new ASysProcInfo.Res("result", procName.intern() == "makeHtml" ?
            "HtmlPage" : "String")
        };
    }

    public static ASysProcInfo defaultProcInfo(ASysEnv env, String procName) {
        return new S7SysProcInfo(defaultArgumentsInfo(env), resultsInfo(env, procName));
    }

    public String[] getProcedures(ASysEnv env) {
        return new String[] {
            "makeHtmlString",
            "makeHtml",
        };
    }

    /**
     * These fields are read by the later steps, and returnStringOnly decides whether a String or
     * an HtmlPage is produced. Names other than the two procedures do nothing.
     */
    public void execProcedure(ASysEnv env, String procName) {
        this.env = env;
        this.procNameIntern = procName.intern();
        this.returnStringOnly = procNameIntern == "makeHtmlString";
        if (procNameIntern == "makeHtmlString" || procNameIntern == "makeHtml") {
            // The global environment is switched to this call's env while the report is built, and
            // the finally block restores it even on failure.
            ASysEnv saveEnv = ASystem.getEnv();
            ASystem.setEnv(env);
            try {
                env.waitForBegin();
                getHtmlTemplateArg();
                this.analyseTemplate();
                this.convertTemplateToHtmlPage();
                if (returnStringOnly)
                    env.setResString("result", htmlString);
                else
                    env.setResObject("result", htmlPage);
                env.returnResult(true);
            } catch (Throwable e) {
                throw new ASysException(e);
            } finally {
                ASystem.setEnv(saveEnv);
            }
        }
    }

    public ASysProcInfo getProcInfo(ASysEnv env, String procName) {
        this.env = env;
        this.procNameIntern = procName.intern();
        this.returnStringOnly = procNameIntern == "makeHtmlString";
        if (procNameIntern != "makeHtmlString" && procNameIntern != "makeHtml")
            return null;
        try {
            getHtmlTemplateArg();
            // An empty template, which is also what getHtmlTemplateArg leaves when the argument
            // type is neither String nor HtmlPage, falls back to the sample argument list.
            if (htmlTemplate.equals(""))
                return defaultProcInfo(env, procName);
            analyseTemplate();
            return new S7SysProcInfo(args, resultsInfo(env, procName));
        } catch (Throwable e) {
            // Any failure is printed as a warning. The returned description then lists only
            // htmlTemplate and carries the exception.
            System.out.println("Warning in Reports:");
            e.printStackTrace(System.out);
            return new S7SysProcInfo(
                new ASysProcInfo.Arg[] {defaultArgumentInfo(env)},
                resultsInfo(env, procName),
                e);
        }
    }


    public static class CannotFindHeadSectionException extends LocalException {
        public CannotFindHeadSectionException() {
            super("Cannot find <!--HtmlTemplateHead ... --> section in the template");
        }
    }


    /**
     * Per-call state shared between the steps. Each entry point resets env, procNameIntern and
     * returnStringOnly before using the rest.
     */
    public ASysEnv env;
    public String procNameIntern;
    public boolean returnStringOnly;
    public String htmlTemplate = "";
    public HtmlPage htmlTemplatePage = null;
    public ASysProcInfo.Arg[] args;
    /**
     * Head and include comment tags in text order. convertTemplateToHtmlPage replaces each one
     * with its generated output.
     */
    public Tag[] templateCommentTags;
    /**
     * Names declared in head sections. An include argument with a valueref must name one of them.
     */
    public Set argNames;

    public String htmlString;
    public HtmlPage htmlPage;


    /**
     * Clears both template fields, then fills them from the htmlTemplate argument. A String value
     * is trimmed. An HtmlPage value is read from its file and kept so that makeHtml can clone it.
     */
    private void getHtmlTemplateArg() throws IOException {
        htmlTemplate = "";
        htmlTemplatePage = null;
        String cls = env.getArgType("htmlTemplate");
        if (ASysType.fromName(cls) == ASysType.STRING) {
            htmlTemplate = ATools.toS(env.getArgString("htmlTemplate")).trim();
        } else if (cls != null && cls.equals("HtmlPage")) {
            htmlTemplatePage = (HtmlPage)env.getArgObject("htmlTemplate");
            htmlTemplate = AFiles.loadFileAsString(htmlTemplatePage.getFile());
        }
    }

    // Setting fields: args, argNames and templateCommentTags
    public void analyseTemplate() throws CannotFindHeadSectionException {
        // Stays null until a head section is found, and that null is how pass 0 spots a template
        // without any head.
        List argumentsList = null;
        List templateCommentTagsList = new ArrayList();
        this.args = null;
        this.templateCommentTags = null;
        this.argNames = new HashSet();
        int len = htmlTemplate.length();
        // Pass 1 collects head sections and pass 0 collects includes. The tag list is sorted into
        // text order afterwards. Because heads are collected first,
        // an include is rejected only when the template has no head at all, wherever the include
        // is placed.
        for (byte searchingHead = 1; searchingHead >= 0; searchingHead--) {
            // analyse tags in 2 passes
            int p = 0;
            while (p < len) {
                p = htmlTemplate.indexOf("<!--", p);
                if (p == -1) break;
                // Parsing begins at the comment opening, and p jumps to the comment's end, so text
                // inside a comment is never searched again for further comments.
                Tag commentTag = Tag.parse(htmlTemplate, p);
                p = commentTag.endIndex;
                if (searchingHead == 1 && commentTag.name.intern() == "!--HtmlTemplateHead") {
                    if (argumentsList == null) argumentsList = new ArrayList();
                    Tag[] tags = Tag.parseAllTags(commentTag.text, "arg");
                    for (int k = 0; k < tags.length; k++) {
                        String argName = tags[k].attr("name");
                        // Arg tags lacking a name or a class are skipped completely and added to
                        // neither args nor argNames.
                        if (argName == null) continue;
                        String argClass = tags[k].attr("class");
                        if (argClass == null) continue;
                        Tag[] enumTags = tags[k].allTags("enum");
                        List enums = new ArrayList();
                        for (int j = 0; j < enumTags.length; j++)
                            enums.add(new ASysProcInfo.Arg.Enum(
                                enumTags[j].attr("value"), enumTags[j].text));
                        // Enum children become the argument's allowed values, each built from its
                        // value attribute and text. When there are none, null is passed rather
                        // than an empty array.
                        argumentsList.add(new ASysProcInfo.Arg(
                            argName,
                            argClass,
                            tags[k].attr("category"),
                            enums.isEmpty() ? null :
                                (ASysProcInfo.Arg.Enum[])
                                    enums.toArray(new ASysProcInfo.Arg.Enum[0]),
                            tags[k].attr("default"),
                            tags[k].attr("caption"),
                            tags[k].attr("description")));
                        argNames.add(argName);
                    }
                    templateCommentTagsList.add(commentTag);
                } else if (searchingHead == 0 && commentTag.name.intern() == "!--HtmlTemplateInclude") {
                    if (argumentsList == null) throw new CannotFindHeadSectionException();
                    templateCommentTagsList.add(commentTag);
                } // everything else is skipped
            }
        }
        // A template without any head section still ends up with an argument list.
        if (argumentsList == null)
            argumentsList = new ArrayList();

        // htmlTemplate is always the last argument.
        argumentsList.add(defaultArgumentInfo(env));
        this.args = (ASysProcInfo.Arg[])
            (argumentsList.toArray(new ASysProcInfo.Arg[0]));
        Collections.sort(templateCommentTagsList, new Comparator() {
            public int compare(Object a, Object b) {
                // Start offsets are string indices, so subtracting them is safe. A head at 200 and
                // an include at 80 come out with the include first.
                return ((Tag)a).startIndex - ((Tag)b).startIndex;
            }
        });
        this.templateCommentTags = (Tag[])(templateCommentTagsList.toArray(new Tag[0]));
    }

    public void convertTemplateToHtmlPage() throws LocalException, IOException {
        htmlString = null;
        htmlPage = null;
        // For makeHtml, the output page is a clone of the template page when the template arrived
        // as an HtmlPage, and a new page otherwise. makeHtmlString creates no page.
        if (!returnStringOnly) {
            if (htmlTemplatePage == null)
                htmlPage = new HtmlPage(env);
            else {
                htmlPage = (HtmlPage)env.cloneObject(htmlTemplatePage);
            }
        }
        // Copies the template text between special comments and swaps each comment for its output.
        // Head comments produce nothing, so they disappear from the result.
        StringBuffer sb = new StringBuffer(htmlTemplate.length());
        int p = 0;
        for (int k = 0; k < templateCommentTags.length; k++) {
            sb.append(htmlTemplate.substring(p, templateCommentTags[k].startIndex));
            if (templateCommentTags[k].name.intern() == "!--HtmlTemplateInclude") {
                Tag[] tags = Tag.parseAllTags(templateCommentTags[k].text, "function");
                for (int i = 0; i < tags.length; i++) {
                    String functionName = tags[i].attr("name");
                    if (functionName == null || functionName.length() == 0)
                        continue;
                    if (functionName.indexOf(".") == -1)
                        functionName = AlviRexSection.defaultTemplateFunctionsModule + "." + functionName;
                    final String functionNameFinal = functionName;
                    // Local exception classes record the failing function name as a field, along
                    // with the unknown reference for argument errors.
                    class TemplateFunctionNotAvailableException extends LocalException {
                        String infoFunctionName = functionNameFinal;
                        ASysException infoCallingException;
                        TemplateFunctionNotAvailableException(ASysException e) {
                            infoCallingException = e;
                        }
                    }
                    ASysProc proc;
                    try {
                        proc = env.newProcedure(functionName);
                    } catch (ASysException e) {
                        throw new TemplateFunctionNotAvailableException(e);
                    }
                    Tag[] argTags = tags[i].tag("arg");
                    if (!returnStringOnly) {
                        proc.setArgString(HTML_DIRECTORY_ARG_NAME_FOR_TEMPLATE_FUNCTIONS,
                            htmlPage.getDirectory().toString());
                    }
                    // Each arg takes either a valueref, copied from the caller's argument of that
                    // name, or a literal string value. valueref wins when both are present, and
                    // args without a name are ignored.
                    for (int j = 0; j < argTags.length; j++) {
                        String name = argTags[j].attr("name");
                        if (name == null || name.length() == 0)
                            continue;
                        String valueRef = argTags[j].attr("valueref");
                        if (valueRef != null) {
                            if (!argNames.contains(valueRef)) {
                                class UnknownTemplateFunctionArgumentException extends LocalException {
                                    String infoFunctionName = functionNameFinal;
                                    String infoArgumentRef = valueRef;
                                }
                                throw new UnknownTemplateFunctionArgumentException();
                            }
                            proc.setArg(name, env.getArg(valueRef));
                        }
                        else
                        {
                            String value = argTags[j].attr("value");
                            if (value != null)
                                proc.setArgString(name, value);
                        }
                    }
                    String include;
                    try {
                        include = ASysProcTools.execAndGetString(env, proc, "result");
                    } catch (ASysException e) {
                        // A failure whose exception name contains notimpl, in any letter case, is
                        // reported as the function being unavailable. Other failures propagate
                        // unchanged.
                        if (e.getExceptionName().toLowerCase().indexOf("notimpl") != -1) {
                            throw new TemplateFunctionNotAvailableException(e);
                        } else {
                            throw e;
                        }
                    }
                    // Outputs are appended in the order the function tags appear within the
                    // include comment.
                    sb.append(ATools.toS(include));
                }
            }
            // Copying resumes after the comment's end. Text after the last comment is appended
            // after the loop.
            p = templateCommentTags[k].endIndex;
        }
        sb.append(htmlTemplate.substring(p));
        this.htmlString = sb.toString();
        // Only makeHtml writes the finished text into the page's file. htmlString is set in both
        // modes.
        if (!returnStringOnly) {
            AFiles.saveFileFromString(htmlPage.getFile(), htmlString);
        }
    }
}
