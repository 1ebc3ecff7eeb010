package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.lib.AException;
import tornetro.lib.AImage;
import tornetro.lib.AStrings;

import com.dorlavik.image.Tools;

import java.io.File;
import java.text.DecimalFormat;

import tools.reports.TemplateFunctions;

public class Compare implements APlugin {

    /**
     * Возвращает загруженное изображение-шаблон с добавлением созданных полей и неких настроек изображения.
     *
     * @param ratioScaleName внутреннее имя шкалы (simple) или комплексной разрешающей способности (complex)
     * @param fileName имя файла
     * @param filePath путь к файлу (без имени файла)
     * @param className имя матрицы классов в файле-шаблоне
     * @param semanticsName имя матрицы семантики в файле-шаблоне
     * @param scale масштаб изображения в последующем, если 0.0, то берется известное
     * @param scaleUnit единица измерения масштаба (используется, если scale не 0.0)
     * @return изображение
     * @throws Exception при любых ошибках
     */
    public static AImage setTemplate(String ratioScaleName, String fileName, String filePath,
        String className, String semanticsName, double scale, int scaleUnit) throws Exception
    {
        // filePath must not be empty. A separator is appended only when the path does not already
        // end with one, so "data" and "data/" both give "data/a.img" on Unix.
        char lastChar = filePath.charAt(filePath.length()-1);
        if (lastChar != '/' && lastChar != '\\' && lastChar != File.separatorChar) {
            filePath += File.separator;
        }
        AImage image = com.dorlavik.image.Tools.loadFromFile(filePath+fileName);
        // Exactly 0.0 keeps the scale stored in the file. Any other value overrides it, using
        // scaleUnit.
        if (scale == 0.D) {
            scale = image.getScale().scale;
        } else {
            image.setScale(scale, scaleUnit);
        }
        // Stored under these fixed property keys; code that reads them back must use the same
        // keys.
        image.setProperty("ratioScaleName", ratioScaleName);
        image.setProperty("className", className);
        image.setProperty("semanticsName", semanticsName);
        return(image);
    }//setTemplate

    /**
     * Строит HTML-отчет с таблицей отсчетов и долей по классам и семантике.
     *
     * @param ratioScaleName заголовок отчета
     * @param classes имена классов, по одному на строку
     * @param valClasses отсчеты для классов
     * @param semantics имена семантик, по одной на строку
     * @param valSemantics отсчеты для семантик
     * @return HTML-отчет
     * @throws Exception при некорректных входных параметрах
     */
    public static String buildReport(
        String ratioScaleName, String classes, int[] valClasses,
        String semantics, int[] valSemantics) throws Exception
    {
        // Проверка входных параметров
        if( ratioScaleName == null ||
            classes == null ||
            valClasses == null ||
            semantics == null ||
            valSemantics == null) throw(new AException("Illegal input parameters"));
        // Names are taken one per line. Each list must have as many lines as its count array has
        // entries, otherwise an AException is thrown.
        String[] aClasses = AStrings.split(classes,"\n");
        String[] aSemantics = AStrings.split(semantics,"\n");
        if (aClasses.length != valClasses.length ||
            aSemantics.length != valSemantics.length) throw(new AException("Illegal input parameters"));

        // Prints one decimal place, so 12.345 becomes "12.3"; the decimal separator follows the
        // default locale.
        DecimalFormat formatter = new DecimalFormat("#0.0");
        StringBuffer s = new StringBuffer();
        s.append("<html>\n").
        append("<body>\n").
        append("<h4>").append(ratioScaleName).append("</h4>\n").
        append("  <table border=\"1\" cellpadding=\"1\" cellspacing=\"0\">\n").
        append("    <tr>\n").
        append("      <td align=\"center\">Класс</td>\n").
        append("      <td align=\"center\">Отсчеты</td>\n").
        append("      <td align=\"center\">Доля, %</td>\n").
        append("    </tr>\n");
        // Each share is taken over the sum of all class counts. Counts {3, 1, 0} give rows of 75.0
        // and 25.0, and the zero row is left out. If the sum is not positive, only the header row
        // is written.
        int sum = 0;
        for (int i=0;i<aClasses.length;i++) sum += valClasses[i];
        if (sum > 0) {
            for (int i=0;i<aClasses.length;i++) {
            if (valClasses[i] > 0) {
            s.append("    <tr>\n").
            append("      <td>").append(aClasses[i]).append("</td>\n").
            append("      <td align=\"right\">").append(""+valClasses[i]).append("</td>\n").
            append("      <td align=\"right\">").append(
                formatter.format((double)(100.D*valClasses[i]/sum))
                    ).append("</td>\n").
            append("    </tr>\n");
            }}
        }//if
        // The sum is reset so that semantic shares use their own total.
        sum = 0;
        for (int i=0;i<aSemantics.length;i++) sum += valSemantics[i];
        // A blank row separates the two sections; it is written even when the semantics part stays
        // empty.
        s.append("    <tr>\n").
        append("      <td>&nbsp;</td>\n").
        append("      <td>&nbsp;</td>\n").
        append("      <td>&nbsp;</td>\n").
        append("    </tr>\n");
        // Unlike the class header, the semantics header appears only when their sum is positive.
        if (sum > 0) {
        s.append("    <tr>\n").
        append("      <td align=\"center\">Семантика</td>\n").
        append("      <td align=\"center\">Отсчеты</td>\n").
        append("      <td align=\"center\">Доля, %</td>\n").
        append("    </tr>\n");
            for (int i=0;i<aSemantics.length;i++) {
            if (valSemantics[i] > 0) {
            s.append("    <tr>\n").
            append("      <td>").append(aSemantics[i]).append("</td>\n").
            append("      <td align=\"right\">").append(""+valSemantics[i]).append("</td>\n").
            append("      <td align=\"right\">").append(
                formatter.format((double)(100.D*valSemantics[i]/sum))
                    ).append("</td>\n").
            append("    </tr>\n");
            }}
        }//if
        s.append("  </table>\n").
        append("</body>\n").
        append("</html>\n");
        return(s.toString());
    }//buildReport

    /**
     * Функция для создания результирующего отчета.
     *
     * @param header вызодной заголовок отчета или null
     * @param reports массив отчетов
     * @return результирующий  отчет
     * @throws Exception при любых ошибках
     */
    public static String mainReport(String header, Object[] reports) throws Exception {
        // reports must not be null; null entries in it are skipped. Each report is passed through
        // TemplateFunctions.text before it is appended. header is inserted as given.
        StringBuffer s = new StringBuffer();
        s.append("<html>\n").
          append("<body>\n");
        if (header != null) s.append("<h2>").append(header).append("</h2>\n");
        for (int i=0;i<reports.length;i++)
            if (reports[i] != null)
                s.append(TemplateFunctions.text(reports[i].toString()));
        return(s.toString());
    }//mainReport
}
