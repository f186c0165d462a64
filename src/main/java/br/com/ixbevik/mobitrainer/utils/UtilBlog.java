/*
 * Replaces the stored blog feed with a freshly fetched list of RSS items and reformats their
 * publication dates. updateTable turns each RSSItem into a row, passing its date through
 * formatePubDate. It then clears the provider's table and bulk-inserts the new rows through the
 * ContentResolver, so the table holds only the latest batch.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import br.com.ixbevik.mobitrainer.database.ProviderBlog;
import br.com.ixbevik.mobitrainer.rss.RSSItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UtilBlog {

    private static final String TAG = "UtilBlog";

    public static void updateTable(Context context, List<RSSItem> items){
        List<ContentValues> values = new ArrayList<ContentValues>();
        values.clear();

        // A null items list throws here, before any database change is made.
        for (int i = 0; i < items.size(); i++) {
            ContentValues feedValues = new ContentValues();

            // A date that fails to parse is stored as an empty string and does not stop the
            // update.
            feedValues.put("blog_data",        formatePubDate(items.get(i).getDate()));
            feedValues.put("blog_titulo",      items.get(i).getTitle());
            feedValues.put("blog_descricao",   items.get(i).getDescription());
            feedValues.put("blog_conteudo",    items.get(i).getContent());
            feedValues.put("blog_link",        items.get(i).getLink());

            values.add(feedValues);
        }

        // The delete runs only when there is something to insert, so an empty list keeps the
        // existing feed instead of wiping it.
        if (!values.isEmpty()) {

            int removeu;

            /*remove todos os feeds antigos*/
            removeu = context.getContentResolver().delete(
                    ProviderBlog.CONTENT_URI,
                    "1",
                    null
            );

            Log.i(TAG, "removeu: " + removeu + " feeds");

            int inseriu;
            // The insert comes after the delete so old and new rows never coexist; the logged
            // count is whatever bulkInsert returns.
            inseriu = context.getContentResolver().bulkInsert(
                    ProviderBlog.CONTENT_URI,
                    values.toArray(new ContentValues[values.size()])
            );

            Log.i(TAG, "inseriu: " + inseriu + " feeds");
        } else {
            Log.i(TAG, "Sem feeds");
        }
    }

    /*Converte a data do formato retornado
    * para o formato de data padrão*/
    public static String formatePubDate(String data){

        // The input pattern reads RFC 822 style dates with English day and month names, hence
        // Locale.ENGLISH, and the output is day/month/year. The output uses the device's default
        // time zone, so the printed day can differ from the one written in the source.
        String DATA_FORMAT_IN = "EEE, dd MMM yyyy HH:mm:ss Z";
        String DATA_FORMAT_OUT = "dd/MM/yyyy";

        SimpleDateFormat simpleDateFormatIn = new SimpleDateFormat(DATA_FORMAT_IN, Locale.ENGLISH);
        SimpleDateFormat simpleDateFormatOut = new SimpleDateFormat(DATA_FORMAT_OUT, Locale.getDefault());

        String dataFormatada = "";
        try {
            dataFormatada = simpleDateFormatOut.format(simpleDateFormatIn.parse(data));
        } catch (ParseException e) {
            Log.e(TAG, "ParseException - " + e);
        }
        return dataFormatada;
    }

}
