/*
 * Adapter for a RecyclerView of dataAllegati attachments, with a hook for loading more rows. Rows
 * whose a_type is "allegato" bind through AllegatoHolder; every other row shows the loading
 * layout. Binding the last row calls loadMoreListener once, until the owner inserts items and
 * calls notifyDataChanged, and setMoreDataAvailable(false) turns this trigger off. When an
 * attachment is tapped, its file is looked up in the app's external Downloads folder: a saved file
 * gets an Open/Share popup, and a missing one is fetched by AsyncDownload through
 * serviceJsoup.getFile, then opened in a PDF viewer chooser.
 */
package com.tormeno.circolaripersomil.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.async.AsyncTask;
import com.tormeno.circolaripersomil.data.dataAllegati;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceJsoup;

import java.io.File;
import java.util.List;

public class adapterAllegati extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * The list is kept by reference, so the owner appends to this same list and then calls
     * notifyDataChanged.
     */
    private final List<dataAllegati> allegati;
    private final Activity mActivity;
    /**
     * View type 0 is an attachment row; getItemViewType returns 1 for every other row.
     */
    private final int TYPE_ALLEGATO = 0;


    /**
     * isLoading blocks repeated load requests while a page is being fetched; isMoreDataAvailable
     * switches the request off for good once it is set to false.
     */
    private boolean isLoading = false;
    private boolean isMoreDataAvailable = true;



    public adapterAllegati(Activity mActivity, Context mContext, List<dataAllegati>  allegati) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.allegati = allegati;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the row_load layout, which needs no binding.
        if(viewType == TYPE_ALLEGATO) {
            View allegato = inflater.inflate(R.layout.container_allegati, parent, false);
            return new AllegatoHolder(allegato);
        }else{
            View load = inflater.inflate(R.layout.row_load, parent, false);
            return new LoadHolder(load);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Example: with 10 items, binding position 9 (9 >= 10 - 1) calls onLoadMore and sets
        // isLoading. Later binds of row 9 skip the call until notifyDataChanged clears the flag.
        // With no listener set, nothing is requested.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == TYPE_ALLEGATO) {
            ((AllegatoHolder) holder).bindData(allegati.get(position),position);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        LoadHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "allegato" marks an attachment; any other value is rendered as a
        // loading row.
        if (allegati.get(position).a_type.equals("allegato")){
            return TYPE_ALLEGATO;
        }else{
            return 1;
        }
    }


    @Override
    public int getItemCount() {
        return allegati.size();
    }

    class AllegatoHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeAllegato;
        TextView a_id;
        TextView a_title;
        TextView a_link;
        ImageView a_pdf;

        AllegatoHolder(final View itemView) {
            super(itemView);
            relativeAllegato =  itemView.findViewById(R.id.relativeAllegato);
            a_id = itemView.findViewById(R.id.aid);
            a_title = itemView.findViewById(R.id.atitle);
            a_link = itemView.findViewById(R.id.alink);
            a_pdf = itemView.findViewById(R.id.image);
        }

        void bindData(final dataAllegati AllegatoModel, int position) {

            // Setting a permit-all thread policy lets the file-existence check below, and the disk
            // work done on click, run on the main thread without StrictMode reporting it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            a_id.setText(AllegatoModel.a_id);
            // The lazy regex removes every parenthesised run, e.g. "Circolare (pdf) n.3" becomes
            // "Circolare  n.3", with the double space kept.
            a_title.setText(AllegatoModel.a_title.replaceAll("\\(.*?\\)", ""));
            a_link.setText(AllegatoModel.a_link);

            String aLink = AllegatoModel.a_link;
            // Example: a_id "12" with a link ending in "/docs/bando.pdf" gives "12_bando.pdf". The
            // id prefix keeps attachments that share a file name apart. A link with no '/' gives
            // lastIndexOf -1, so the whole link is used as the name.
            String fileName = AllegatoModel.a_id +"_"+ aLink.substring(aLink.lastIndexOf('/') + 1);
            String downloadDir = String.valueOf(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            File file = new File(downloadDir + File.separator + fileName);

            // Already downloaded attachments are highlighted
            if (file.exists()) {
                // Both branches set the colour because holders are recycled, so a row must
                // overwrite the tint left by an earlier binding.
                a_pdf.setColorFilter(mContext.getResources().getColor(R.color.colorRed));
            }else{
                a_pdf.setColorFilter(mContext.getResources().getColor(R.color.colorGreyDark));
            }

            // The listener captures the file, folder and name computed for this binding. The
            // folder is created on click, before it is needed either for opening a file or as the
            // download target.
            relativeAllegato.setOnClickListener(v -> {
                    StrictMode.ThreadPolicy policy1 = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy1);
                    File storeDir = new File(downloadDir);
                    if (!storeDir.exists() && !storeDir.isDirectory()) {
                        storeDir.mkdir();
                    }
                if (file.exists()) {
                    PopupMenu popup = new PopupMenu(v.getContext(), relativeAllegato);
                    popup.setGravity(Gravity.END);
                    //Added items
                    popup.getMenu().add(0, 0, 0, "Azione").setEnabled(false);
                    popup.getMenu().add(0, 1, 1, "Apri");
                    popup.getMenu().add(0, 2, 2, "Condividi");
                    popup.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case 1:
                                Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
                                // The authority is the package name plus ".provider", and
                                // FileProvider only returns a content URI when that authority
                                // matches a provider declared for the app. The grant flags let the
                                // chosen viewer open that URI.
                                openPdfIntent.setDataAndType(FileProvider.getUriForFile(mContext,
                                        mContext.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                                openPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                openPdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                Intent intentApri = Intent.createChooser(openPdfIntent, "Apri con...");
                                try {
                                    mContext.startActivity(intentApri);
                                } catch (ActivityNotFoundException e) {
                                    other.showDialog(mContext, "Non hai nessuna applicazione per aprire i file pdf.");
                                }
                                return true;
                            case 2:
                                link.sendFile(mActivity,mContext,file);
                                return true;
                        }
                        // Other ids, including the disabled heading, are not consumed.
                        return false;
                    });
                    //Showing the popup menu
                    popup.show();
                }else{
                    // The parameter order is link, folder, file name; doInBackground reads them by
                    // these indexes.
                    final String[] params = {AllegatoModel.a_link,downloadDir,fileName};
                    new AsyncDownload().execute(params);
                }
            });
        }
    }

    private class AsyncDownload extends AsyncTask<String[], String, String> {

        /**
         * The dialog is built when the task is constructed, using the adapter's context.
         */
        ProgressDialog pdLoading = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Download in corso");
            pdLoading.setIndeterminate(true);
            // The dialog cannot be cancelled, which keeps the screen blocked until onPostExecute
            // dismisses it.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // A doubled slash right after the site host is collapsed to a single one before the
            // request is made.
            String cleanUrl = args[0].replace("difesa.it//","difesa.it/");
            return serviceJsoup.getFile(mContext,"post",null,cleanUrl,"https://www.difesa.it/",args[2],args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            // getFile returns either one of the status words listed here or the path of the saved
            // file. Any string not listed is treated as a path, e.g. "noFile" shows the save
            // error, while a full path falls to the default case and opens the file.
            switch (result) {
                case "noResponse":
                case "notFound":
                case "IOException":
                case "SocketTimeoutException":
                case "Exception":
                    other.showDialog(mContext,"Errore: "+result);
                    break;
                case "noFile":
                    other.showDialog(mContext,"Si è verificato un errore durante il salvataggio del file.");
                    break;
                case "foldererror":
                    other.showDialog(mContext,"Non puoi salvare se non hai concesso i permessi richiesti");
                    break;
                default:
                    // The file is opened the same way as the popup's "Apri" item, with its own
                    // text when no PDF viewer is installed.
                    File file = new File(result);
                    Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
                    openPdfIntent.setDataAndType(FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                    openPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openPdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intentApri = Intent.createChooser(openPdfIntent, "Apri con...");
                    try {
                        mContext.startActivity(intentApri);
                    } catch (ActivityNotFoundException e) {
                        other.showDialog(mContext, "Non hai nessuna applicazione per aprire i file pdf. Scarica Acrobat Reader dal Play Store.");
                    }
                    break;
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // The exception's text is shown directly in the dialog.
            other.showDialog(mContext,"Errore: "+e);
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        // Passing false stops onBindViewHolder from asking for further pages.
        isMoreDataAvailable = moreDataAvailable;
    }

    /* call this method whenever new items inserted in list */
    public void notifyDataChanged(){
        // Clearing isLoading after the refresh lets the next binding of the last row request
        // another page.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * The listener stays null until it is set; onBindViewHolder checks for null before calling it.
     */
    private OnLoadMoreListener loadMoreListener;

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }



}
