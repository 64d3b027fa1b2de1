/*
 * Writes lists of ContentValues to a CSV file in the public Documents directory, after a
 * write-storage permission check through Dexter, then shows a dialog offering to open the file.
 * The format list drives everything: each entry gives a column's field name, type, header label
 * and optional style. Type 18 columns are turned into descriptions, numeric columns go through a
 * locale NumberFormat, and all others are written as raw strings, with an optional totals row at
 * the end. The field separator follows the locale's decimal separator. Any exception during
 * writing is logged, the writer is closed, and an error dialog is shown. isExportPurchasable
 * combines several purchase and configuration checks into one flag.
 */
package info.done.nios4.moduli.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.opencsv.CSVWriter;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.io.FilenameUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class ModuloCSVExport
{
    /**
     * Esporta dei dati in un file CSV, dopo la verifica dei permessi.
     *
     * @param activity       Activity corrente, usata per far richiedere i permessi in caso non siano già concessi.
     * @param data           Lista di ContentValues da esportare.
     * @param format         Lista di ContentValues con descrizione delle colonne da esportare.
     * @param filename       Nome (parziale) del file da creare.
     * @param dateAppendToFilename Se <code>true</code> aggiungere la data e l'ora al nome del file create.
     */
    public static void export(Activity activity, List<ContentValues> data, List<ContentValues> format, String filename, boolean dateAppendToFilename)
    {
        // Passes null sums, so no totals row is written.
        export(activity, data, format, filename, dateAppendToFilename, null);
    }

    /**
     * Esporta dei dati in un file CSV, dopo la verifica dei permessi.
     *
     * @param activity             Activity corrente, usata per far richiedere i permessi in caso non siano già concessi.
     * @param data                 Lista di ContentValues da esportare.
     * @param format               Lista di ContentValues con descrizione delle colonne da esportare.
     * @param filename             Nome (parziale) del file da creare.
     * @param dateAppendToFilename Se <code>true</code> aggiungere la data e l'ora al nome del file create.
     * @param fieldsWithSums       Insieme di nomi dei campi per cui riportare la somma (aggiungere riga di somma).
     */
    public static void export(Activity activity, List<ContentValues> data, List<ContentValues> format, String filename, boolean dateAppendToFilename, Set<String> fieldsWithSums)
    {
        // Empty data or an empty format gives an error dialog with no permission request and no
        // file.
        if (data.isEmpty() || format.isEmpty())
        {
            showError(activity, null, activity.getString(R.string.EXPORT_NO_DATA));
            return;
        }
        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(new BaseMultiplePermissionsListener()
            {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report)
                {
                    // Declared outside the try so the catch block can close it after a failure.
                    CSVWriter writer = null;
                    try
                    {
                        // A null or blank name becomes the app name followed by " export".
                        String finalFilename = StringUtils.defaultIfBlank(filename, activity.getString(R.string.app_name) + " export");
                        if (dateAppendToFilename)
                        {
                            // The timestamp uses hyphens between hours and minutes and a fixed
                            // locale, so its digits do not depend on the device locale.
                            finalFilename += " " + new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.ITALY).format(new Date());
                        }
                        // Sanitised before ".csv" is appended, so the extension always survives.
                        finalFilename = FilenameUtils.sanitizeFilename(finalFilename) + ".csv";
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        File fOut = new File(dir, finalFilename);
                        // Creates the Documents directory if it is missing; if that fails, the
                        // exception goes to the error path.
                        FileUtils.forceMkdirParent(fOut);

                        NumberFormat nf = NumberFormat.getNumberInstance();
                        // No thousands separators: 1234.5 becomes "1234.5", or "1234,5" where the
                        // decimal separator is a comma.
                        nf.setGroupingUsed(false);
                        char separator = ',';
                        // Example: an Italian locale formats numbers with a decimal comma, so the
                        // separator becomes ';' and "1234,5" stays one field; a US locale keeps
                        // ','.
                        if (nf instanceof DecimalFormat && ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator() == ',')
                        {
                            separator = ';';
                        }
                        int count = format.size();
                        String[] fieldName = new String[count];
                        int[] fieldType = new int[count];
                        boolean[] fieldNumber = new boolean[count];
                        boolean[] fieldAlbero = new boolean[count];
                        JSONObject[] fieldAlberoStyle = new JSONObject[count];
                        for (int i = 0; i < count; i++)
                        {
                            ContentValues cvCol = format.get(i);
                            // Unboxed directly, so an entry without "fieldtype" throws and ends in
                            // the error dialog.
                            int type = cvCol.getAsInteger("fieldtype");
                            fieldName[i] = cvCol.getAsString("fieldname");
                            fieldType[i] = type;
                            // Type 18 is kept out of the numeric path even if isNumber accepts it;
                            // it is handled as a description column instead.
                            fieldNumber[i] = SynconeCampo.isNumber(type) && (type != 18);
                            if (type == 18)
                            {
                                fieldAlbero[i] = true;
                                try
                                {
                                    // A style that fails to parse as JSON leaves the column with a
                                    // null style.
                                    fieldAlberoStyle[i] = new JSONObject(cvCol.getAsString("style"));
                                }
                                catch (JSONException ignored)
                                {
                                    fieldAlberoStyle[i] = null;
                                }
                            }
                            else
                            {
                                fieldAlbero[i] = false;
                                fieldAlberoStyle[i] = null;
                            }
                        }

                        writer = new CSVWriter(new FileWriter(fOut), separator);

                        String[] row = new String[count];
                        for (int i = 0; i < count; i++)
                        {
                            ContentValues cvCol = format.get(i);
                            // Header uses the label when it is not blank; otherwise it uses the
                            // field name.
                            row[i] = StringUtils.defaultIfBlank(cvCol.getAsString("fieldlabel"), fieldName[i]);
                        }
                        writer.writeNext(row);

                        for (ContentValues cvRec : data)
                        {
                            row = new String[count];
                            for (int i = 0; i < count; i++)
                            {
                                if (fieldAlbero[i])
                                {
                                    Long id = cvRec.getAsLong(fieldName[i]);
                                    // The stored id, possibly null, is turned into display text
                                    // using the column's style.
                                    row[i] = SynconeCampoView.valueDescriptionForTipoCampo(activity, 18, id, null, fieldAlberoStyle[i]);
                                }
                                else if (fieldNumber[i])
                                {
                                    // A missing number is left empty, as other missing values are.
                                    Double num = cvRec.getAsDouble(fieldName[i]);
                                    row[i] = num != null ? nf.format(num) : null;
                                }
                                else
                                {
                                    // Non-numeric values are written as stored; a missing value
                                    // gives an empty cell.
                                    row[i] = cvRec.getAsString(fieldName[i]);
                                }
                            }
                            writer.writeNext(row);
                        }

                        // A totals row is added only for a non-empty set of field names.
                        if (fieldsWithSums != null && fieldsWithSums.size() > 0)
                        {
                            row = new String[count];
                            for (int i = 0; i < count; i++)
                            {
                                if (fieldsWithSums.contains(fieldName[i]))
                                {
                                    // Example: values 2 and 3.5 across the records sum to 5.5,
                                    // written as "5,5" in a comma-decimal locale.
                                    if (SynconeCampo.isNumberDisplayed(fieldType[i]))
                                    {
                                        double num = 0d;
                                        for (ContentValues cvRec : data)
                                        {
                                            num += SynconeCampo.objToDouble(cvRec.get(fieldName[i]));
                                        }
                                        row[i] = nf.format(num);
                                    }
                                    else
                                    {
                                        // A summed field whose type is not shown as a number gets
                                        // the description of a null value for its type.
                                        row[i] = SynconeCampoView.valueDescriptionForTipoCampo(activity, fieldType[i], null, null, null);
                                    }
                                }
                                else
                                {
                                    // Columns not listed in fieldsWithSums stay blank in the
                                    // totals row.
                                    row[i] = "";
                                }
                            }
                            writer.writeNext(row);
                        }

                        // Closed before the dialog, so the file is complete when the user opens
                        // it.
                        writer.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Shows only the folder name and file name, such as "Documents/name.csv",
                        // not the full path.
                        builder.setMessage(activity.getString(R.string.EXPORT_SAVED_IN, dir.getName() + "/" + fOut.getName()));
                        builder.setPositiveButton(R.string.OK, null);
                        builder.setNeutralButton(R.string.EXPORT_SAVED_OPEN, (dialog, which) ->
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Builds a content URI through FileProvider and lets the chosen app
                            // read and write it.
                            intent.setDataAndType(FileProvider.getUriForFile(activity, "info.done.pocketsell.provider", fOut), "text/csv");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.OPEN_WITH)));
                        });
                        builder.show();
                    }
                    catch (Exception e)
                    {
                        Timber.e(e);
                        // closeQuietly ignores a null writer, which is the case when the failure
                        // happened before the writer was created.
                        IOUtils.closeQuietly(writer);
                        showError(activity, null, activity.getString(R.string.EXPORT_CANNOT_SAVE));
                    }
                }
            })
            .check();
    }

    /**
     * True only when all five conditions hold: billing is available in the country, unlocking is
     * enabled, nothing is purchased yet, the app is not a white-label no-buy build, and the config
     * flag is set.
     */
    public static boolean isExportPurchasable(Context context)
    {
        return PurchaseUtils.isPlayBillingAvailableInCountry()
            && PurchaseUnlock.isEnabled(context)
            && !PurchaseUnlock.isPurchased(context)
            && !PurchaseUtils.isWhiteLabelNoBuy(context)
            && context.getResources().getBoolean(R.bool.config_enable_export_purchase);
    }

    private static void showError(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title gives a dialog with only a message.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }
}
