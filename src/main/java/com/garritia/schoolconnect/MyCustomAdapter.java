/*
 * Builds list rows for a feed of four item kinds (alerts, circulars, classwork and photo albums),
 * each with its own layout, and downloads and opens their attachments. addData fills the master
 * list tempData and the visible list data, and filterData rebuilds data from tempData by label.
 * getView chooses a layout through getItemViewType and splits each row's '@'-separated attachment
 * string into tiles. Image tiles go into one grid and file tiles into another, and each tile is
 * tagged with a Download or DownloadAll object. Tapping a tile runs myClick, which opens an
 * already saved file or calls DownloadFile2, and the download-all label runs myDownloadALLClick,
 * which parses the row again and passes every file to DownloadFile2. DownloadFile2 fills the
 * shared fields jsonArray2 and pDialog and then starts DownloadFileFromURL2, which writes into the
 * SchoolConnect folder on external storage and opens the result through openURL.
 */
package com.garritia.schoolconnect;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.ExpandableTextView;
import com.garritia.schoolconnect.helper.Functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCustomAdapter extends BaseAdapter {

    /**
     * Visible rows. getCount, getItem, getItemViewType, getView and myDownloadALLClick all index
     * into this list, and filterData clears it and fills it again from tempData.
     */
    ArrayList<CommonPojo> data;
    /**
     * Every item added so far, with no filter applied. filterData copies from this list, so it
     * must keep all items even while data shows only a subset.
     */
    ArrayList<CommonPojo> tempData;

    private static String ARG_PARAM1 = "schoolId";
    private static String ARG_PARAM2 = "childId";
    private int LINKFY_ID = 1;
    /**
     * Matches a lowercase scheme, then "://", then everything up to the next space or newline.
     * getView passes it to Linkify with an empty prefix, so the matched text becomes the link
     * target unchanged. A scheme in capitals is not matched, because the class allows only a to z.
     */
    Pattern HTTP_PATTERN = Pattern.compile("[a-z]+:\\/\\/[^ \\n]*");
    /**
     * View type ids returned by getItemViewType and tested in getView. They must stay between 0
     * and getViewTypeCount() minus one, here 0 to 3.
     */
    int ALERT = 0;
    int CIRCULAR = 1;
    int CLASSWORK = 2;
    int MOMENT = 3;

    Context _ctx;
    LayoutInflater mInflater;
    /**
     * Read when getView binds a row. When true, tapping a row's type label opens DetailActivity
     * with that row's type and PID. The value comes from the latest addData call and applies to
     * every row.
     */
    public boolean isLabelClickable;
    public String PID;
    String detailTypeName;
    /**
     * Progress dialog shared by DownloadFile2 and DownloadFileFromURL2. DownloadFile2 replaces it
     * on every call, and the task then shows, updates and dismisses whatever dialog this field
     * holds when each callback runs.
     */
    private ProgressDialog pDialog;
    ProgressDialog pd;
    Dialog mDialog2;
    public static final int progress_bar_type = 0;
    private JSONArray jsonArray;
    private JSONArray jsonArray2;

    public MyCustomAdapter(Context ctx) {

        // Both lists start empty, so getCount returns 0 until addData is called.
        _ctx = ctx;
        mInflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
        tempData = new ArrayList<>();
    }

    /**
     * Appends the same items to both lists, so new items become visible even while a filter is
     * active. Calling filterData again applies the current filter to them too. isLabelClickable
     * and PID are replaced on each call and apply to all rows, not only to the ones just added.
     */
    public void addData(ArrayList<CommonPojo> dataList, boolean isLabelClicab, String pId) {
        tempData.addAll(dataList);
        data.addAll(dataList);
        notifyDataSetChanged();
        isLabelClickable = isLabelClicab;
        PID = pId;
    }

    /**
     * Rebuilds the visible list from tempData by label, with case ignored. "All" copies
     * everything, and each of the other four labels keeps one DATA_TYPE ("Photo Gallery" keeps
     * MOMENT). Any other label leaves the list empty. Order within tempData is kept, so filtered
     * rows appear in the order they were added.
     */
    public void filterData(String filterStatus) {
        data.clear();
        if (filterStatus.equalsIgnoreCase("All")) {
            data.addAll(tempData);
        } else if (filterStatus.equalsIgnoreCase("Alerts")) {
            for (CommonPojo pojo : tempData) {
                if (pojo.DataType == DATA_TYPE.ALERT) {
                    data.add(pojo);
                }
            }

        } else if (filterStatus.equalsIgnoreCase("Circulars")) {
            for (CommonPojo pojo : tempData) {
                if (pojo.DataType == DATA_TYPE.CIRCULAR) {
                    data.add(pojo);
                }
            }

        } else if (filterStatus.equalsIgnoreCase("Classwork")) {
            for (CommonPojo pojo : tempData) {
                if (pojo.DataType == DATA_TYPE.CLASSWORK) {
                    data.add(pojo);
                }
            }

        } else if (filterStatus.equalsIgnoreCase("Photo Gallery")) {
            for (CommonPojo pojo : tempData) {
                if (pojo.DataType == DATA_TYPE.MOMENT) {
                    data.add(pojo);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return: ALERT, CIRCULAR,
        // CLASSWORK and MOMENT, that is 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // An item of any other DATA_TYPE falls through to ALERT and is drawn with the alert layout
        // and alert fields.
        if (data.get(position).DataType == DATA_TYPE.ALERT) {
            return ALERT;
        } else if (data.get(position).DataType == DATA_TYPE.CIRCULAR) {
            return CIRCULAR;
        } else if (data.get(position).DataType == DATA_TYPE.CLASSWORK) {
            return CLASSWORK;
        } else if (data.get(position).DataType == DATA_TYPE.MOMENT) {
            return MOMENT;
        } else {
            return ALERT;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current visible list, so the same item gets a different id
        // after filterData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Each call inflates a layout for the row's type and fills a new Holder from it. It then
        // binds the text, date, label click and attachment tiles in the branch for that type.
        int typeView = getItemViewType(position);

        View view = null;
        Holder holder = new Holder();

        if (typeView == ALERT) {

            // The alert layout has no subject field, so txtSubject and viewLine stay null for
            // alert rows. Only the alert branch below reads this holder.
            view = LayoutInflater.from(_ctx).inflate(R.layout.item_alert, null);
            holder.linearAttch = (LinearLayout) view.findViewById(R.id.linearAttch);
            holder.txtAuthorName = (TextView) view.findViewById(R.id.txtAuthorName);
            holder.txtType = (TextView) view.findViewById(R.id.txtType);
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);

            holder.txtDesc = (ExpandableTextView) view.findViewById(R.id.txtDesc);
            holder.txtNewTag = (TextView) view.findViewById(R.id.txtNewTag);
            holder.txtAttachment = (TextView) view.findViewById(R.id.txtAttachment);
            holder.txtDownloadALL = (TextView) view.findViewById(R.id.txtDownloadALL);
            holder.mygrid = (GridLayout) view.findViewById(R.id.mygrid);
            holder.mygrid2 = (GridLayout) view.findViewById(R.id.mygrid2);
            view.setTag(holder);

        } else if (typeView == CIRCULAR || typeView == CLASSWORK) {

            // Circulars and classwork share one layout. viewLine is looked up only here, because
            // only this branch shows or hides it.
            view = LayoutInflater.from(_ctx).inflate(R.layout.item_circular_view, null);
            holder.linearAttch = (LinearLayout) view.findViewById(R.id.linearAttch);
            holder.viewLine = view.findViewById(R.id.viewLine);
            holder.txtAuthorName = (TextView) view.findViewById(R.id.txtAuthorName);
            holder.txtDesc = (ExpandableTextView) view.findViewById(R.id.txtDesc);
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
            holder.txtNewTag = (TextView) view.findViewById(R.id.txtNewTag);
            holder.txtType = (TextView) view.findViewById(R.id.txtType);
            holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
            holder.mygrid = (GridLayout) view.findViewById(R.id.mygrid);
            holder.txtAttachment = (TextView) view.findViewById(R.id.txtAttachment);
            holder.txtDownloadALL = (TextView) view.findViewById(R.id.txtDownloadALL);
            holder.mygrid2 = (GridLayout) view.findViewById(R.id.mygrid2);
            view.setTag(holder);

        } else {
            view = LayoutInflater.from(_ctx).inflate(R.layout.item_moments, null);
            holder.linearAttch = (LinearLayout) view.findViewById(R.id.linearAttch);
            holder.txtAuthorName = (TextView) view.findViewById(R.id.txtAuthorName);
            holder.txtDesc = (ExpandableTextView) view.findViewById(R.id.txtDesc);
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
            holder.txtNewTag = (TextView) view.findViewById(R.id.txtNewTag);
            holder.txtType = (TextView) view.findViewById(R.id.txtType);
            holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
            holder.mygrid = (GridLayout) view.findViewById(R.id.mygrid);
            holder.txtAttachment = (TextView) view.findViewById(R.id.txtAttachment);
            holder.txtDownloadALL = (TextView) view.findViewById(R.id.txtDownloadALL);
            holder.mygrid2 = (GridLayout) view.findViewById(R.id.mygrid2);
            view.setTag(holder);

        }
        // isNew is a string compared with "true" with case ignored. Any other value, such as
        // "false" or "", hides the tag, and null throws NullPointerException.
        if (data.get(position).isNew.equalsIgnoreCase("true")) {
            holder.txtNewTag.setVisibility(View.VISIBLE);
        } else {
            holder.txtNewTag.setVisibility(View.GONE);
        }
        if (typeView == ALERT) {
            // The listener is attached only when labels are clickable. Otherwise this adapter
            // leaves the label without a click listener.
            if (isLabelClickable) {
                holder.txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        _ctx.startActivity(new Intent(_ctx,
                                DetailActivity.class).putExtra("type", "ALERT").putExtra("pId", PID));
                    }
                });
            }
            // Html.fromHtml turns the message markup into styled text first. Linkify then adds
            // links on the inner TextView of the ExpandableTextView, using HTTP_PATTERN.
            holder.txtDesc.setText(Html.fromHtml(data.get(position).alertMessage));
            Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");
            holder.txtDate.setText(Functions.getConvertedDate(data.get(position).sentDate));
            holder.txtAuthorName.setText(data.get(position).sentBy);
            // attachmentCount is a numeric string, and Integer.valueOf throws
            // NumberFormatException for text that is not a number. A count of 0 or below takes the
            // else branch, which hides the attachment area.
            if (Integer.valueOf(data.get(position).attachmentCount) > 0) {
                holder.linearAttch.setVisibility(View.VISIBLE);
                holder.mygrid.setVisibility(View.VISIBLE);
                holder.txtAttachment.setVisibility(View.VISIBLE);
                holder.txtDownloadALL.setVisibility(View.VISIBLE);
                holder.txtAttachment.setText("ATTACHMENT [" + data.get(position).attachmentCount + "]");
                // Splits on '@' together with any spaces around it. The loop below reads entry i
                // from index i + 1, so index 0 is never shown. The split must give at least
                // attachmentCount + 1 pieces, or get throws IndexOutOfBoundsException.
                List<String> imgList = Arrays.asList(data.get(position).attachments.split("\\s*@\\s*"));

                ArrayList<String> attachList = new ArrayList<>();
                attachList.addAll(imgList);
                // With a single attachment, the tile's own download icon covers it, so the
                // download-all label is hidden.
                if (Integer.valueOf(data.get(position).attachmentCount) == 1) {
                    holder.txtDownloadALL.setVisibility(View.GONE);
                } else {
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                }

                // Both grids are emptied before tiles are added. Images go into mygrid with two
                // columns, and all other files go into mygrid2.
                holder.mygrid.removeAllViews();
                holder.mygrid2.removeAllViews();
                holder.mygrid.setColumnCount(2);
                for (int i = 0; i < Integer.valueOf(data.get(position).attachmentCount); i++) {
                    // Each entry has the form type#name#url~size. For example, "pdf#notes.pdf#U~12
                    // KB" gives type "pdf", name "notes.pdf", URL "U" and size "12 KB". The name
                    // is everything between the first and last '#'. An entry with fewer than two
                    // '#', or with no '~' after the last '#', throws
                    // StringIndexOutOfBoundsException.
                    String val = attachList.get(i + 1);

                    String fileType = val.substring(0, val.indexOf("#"));
                    String fileName = val.substring(val.indexOf("#") + 1, val.lastIndexOf("#"));
                    String url = val.substring(val.lastIndexOf("#") + 1, val.indexOf("~"));
                    ArrayList<Download> downloadData = new ArrayList<>();
                    Download download = new Download();
                    download.url = url;
                    download.fileName = fileName;
                    downloadData.add(download);

                    // DownloadAll carries only a type and a position. myDownloadALLClick reads the
                    // row again from data at that position when tapped, so the position refers to
                    // the visible list as it is at tap time.
                    DownloadAll downloadAll = new DownloadAll();
                    // Any value other than "Moments" makes myDownloadALLClick read attachments and
                    // attachmentCount, so "ALERT" and "CIRCULAR_CLASSWORK" take the same path
                    // there.
                    downloadAll.downloadType = "ALERT";
                    downloadAll.position = position;

                    // Only these four types, matched with case ignored, get an image thumbnail.
                    // Every other type, including unknown ones, gets a file tile.
                    if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {
                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_image, null);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);
                        // thumbnail(0.1f) makes Glide show a copy at a tenth of the size while the
                        // full image loads.
                        Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                        // The image and its download icon carry the same Download tag, so tapping
                        // either one runs myClick for this file.
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);
                        // Every tile of the row sets the same download-all tag and listener, so it
                        // makes no difference which tile sets them last.
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid.addView(view1);
                    } else {
                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_pdf, null);
                        TextView txtFileName = (TextView) view1.findViewById(R.id.txtFileName);
                        // Names over 15 characters are cut to 15. Shorter names lose their
                        // extension, the part from the last dot, if they have one. Example:
                        // "notes.pdf" shows as "notes".
                        if (fileName.length() > 15) {
                            txtFileName.setText(fileName.substring(0, 15) + "                                                                                ");
                            txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            txtFileName.setText(fileName.replaceAll("\\.[^.]*$", "") + "                                                                                ");
                            txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);

                        txtFileName.setTag(download);
                        txtFileName.setOnClickListener(myClick);

                        // Types that are not listed keep whatever icon the attachment_pdf layout
                        // gives imgProfile.
                        if (fileType.equalsIgnoreCase("pdf")) {
                            imgProfile.setImageResource(R.drawable.pdf);
                        } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                            imgProfile.setImageResource(R.drawable.doc);

                        } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                            imgProfile.setImageResource(R.drawable.excel);

                        } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                            imgProfile.setImageResource(R.drawable.ppt);

                        }
                        // This tag is set inside the tile loop, so a row whose tiles are all files
                        // still gets a working download-all label.
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid2.setVisibility(View.VISIBLE);
                        holder.mygrid2.addView(view1);
                    }
                }
            } else {

                holder.linearAttch.setVisibility(View.GONE);
                holder.txtAttachment.setVisibility(View.GONE);
                holder.txtDownloadALL.setVisibility(View.GONE);
                holder.mygrid.setVisibility(View.GONE);

            }
        } else if (typeView == CIRCULAR || typeView == CLASSWORK) {
            // A classwork item of type HOMEWORK whose subject is "-" hides the subject and its
            // divider line. Every other circular or classwork row shows both.
            if ((typeView == CLASSWORK) && (data.get(position).classWorkType.equalsIgnoreCase("HOMEWORK")) && (data.get(position).subject.equalsIgnoreCase("-"))) {
                holder.txtSubject.setVisibility(View.GONE);
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.txtSubject.setVisibility(View.VISIBLE);
                holder.viewLine.setVisibility(View.VISIBLE);
            }
            holder.txtSubject.setText(Html.fromHtml(data.get(position).subject));
            holder.txtDesc.setText(Html.fromHtml(data.get(position).description));
            Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");
            holder.txtDate.setText(Functions.getConvertedDate(data.get(position).sentDate));
            holder.txtAuthorName.setText(data.get(position).senderName);
            // Only classwork rows replace the type label text. Circular rows keep the text from
            // the layout.
            if (typeView == CLASSWORK) {
                holder.txtType.setText(data.get(position).classWorkType);
            }
            // The row's type name is stored on the shared field and then copied to a final local,
            // so each listener sends its own row's type.
            if (typeView == CIRCULAR) {
                detailTypeName = "CIRCULAR";
            } else {
                detailTypeName = "CLASSWORK";
            }
            // Keep this row's type; the shared field is overwritten by later rows
            final String detailType = detailTypeName;
            if (isLabelClickable) {
                holder.txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        _ctx.startActivity(new Intent(_ctx,
                                DetailActivity.class).putExtra("type", detailType.toUpperCase()).putExtra("pId", PID));
                    }
                });
            }
            // Parsed the same way as in the alert branch, so the same numeric and split-length
            // rules apply.
            if (Integer.valueOf(data.get(position).attachmentCount) > 0) {
                holder.linearAttch.setVisibility(View.VISIBLE);
                holder.mygrid.setVisibility(View.VISIBLE);
                holder.txtAttachment.setVisibility(View.VISIBLE);
                holder.txtDownloadALL.setVisibility(View.VISIBLE);
                holder.txtAttachment.setText("ATTACHMENT [" + data.get(position).attachmentCount + "]");
                List<String> imgList = Arrays.asList(data.get(position).attachments.split("\\s*@\\s*"));

                ArrayList<String> attachList = new ArrayList<>();
                attachList.addAll(imgList);
                if (Integer.valueOf(data.get(position).attachmentCount) == 1) {
                    holder.txtDownloadALL.setVisibility(View.GONE);
                } else {
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                }

                holder.mygrid.removeAllViews();
                holder.mygrid2.removeAllViews();
                holder.mygrid.setColumnCount(2);
                for (int i = 0; i < Integer.valueOf(data.get(position).attachmentCount); i++) {
                    String val = attachList.get(i + 1);

                    String fileType = val.substring(0, val.indexOf("#"));
                    String fileName = val.substring(val.indexOf("#") + 1, val.lastIndexOf("#"));
                    String url = val.substring(val.lastIndexOf("#") + 1, val.indexOf("~"));
                    // The size is everything after the last '~'. It is shown only on image tiles,
                    // and for "pdf#notes.pdf#U~12 KB" it is "12 KB".
                    String fileSize = val.substring(val.lastIndexOf("~") + 1, val.length());
                    ArrayList<Download> downloadData = new ArrayList<>();
                    Download download = new Download();
                    download.url = url;
                    download.fileName = fileName;
                    downloadData.add(download);

                    DownloadAll downloadAll = new DownloadAll();
                    downloadAll.downloadType = "CIRCULAR_CLASSWORK";
                    downloadAll.position = position;
                    if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {

                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_image, null);
                        TextView txtImageSize = (TextView) view1.findViewById(R.id.txtImageSize);
                        txtImageSize.setText(fileSize);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);

                        Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid.addView(view1);
                    } else {
                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_pdf, null);
                        TextView txtFileName = (TextView) view1.findViewById(R.id.txtFileName);
                        // Names longer than 15 characters are cut to their first 15, with the
                        // extension kept only if it falls inside them. For example,
                        // "termreport2024final.pdf" shows as "termreport2024f".
                        if (fileName.length() > 15) {
                            txtFileName.setText(fileName.substring(0, 15) + "                                                                                ");
                            txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            // Here an empty name shows as blank instead of being cut.
                            if (fileName.length() > 0) {
                                txtFileName.setText(fileName.replaceAll("\\.[^.]*$", "") + "                                                                                ");
                                txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                txtFileName.setText("");
                            }
                        }

                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);

                        txtFileName.setTag(download);
                        txtFileName.setOnClickListener(myClick);
                        if (fileType.equalsIgnoreCase("pdf")) {
                            imgProfile.setImageResource(R.drawable.pdf);
                        } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                            imgProfile.setImageResource(R.drawable.doc);

                        } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                            imgProfile.setImageResource(R.drawable.excel);

                        } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                            imgProfile.setImageResource(R.drawable.ppt);

                        }
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid2.setVisibility(View.VISIBLE);
                        holder.mygrid2.addView(view1);
                    }
                }
            } else {

                holder.linearAttch.setVisibility(View.GONE);
                holder.txtAttachment.setVisibility(View.GONE);
                holder.txtDownloadALL.setVisibility(View.GONE);
                holder.mygrid.setVisibility(View.GONE);

            }
        } else {
            // Moment rows show the album title in the subject field and the album description as
            // the body. The author field is not set in this branch.
            holder.txtSubject.setText(Html.fromHtml(data.get(position).albumTitle));
            holder.txtDesc.setText(Html.fromHtml(data.get(position).albumDesc));
            Linkify.addLinks(holder.txtDesc.getTextView(), HTTP_PATTERN, "");
            holder.txtDate.setText(Functions.getConvertedDate(data.get(position).sentDate));


            if (isLabelClickable) {
                holder.txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        _ctx.startActivity(new Intent(_ctx,
                                DetailActivity.class).putExtra("type", "MOMENT").putExtra("pId", PID));
                    }
                });
            }
            // Moments use photosCount and photos instead of attachmentCount and attachments, in
            // the same type#name#url~size format and with the same i + 1 indexing.
            if (Integer.valueOf(data.get(position).photosCount) > 0) {
                holder.linearAttch.setVisibility(View.VISIBLE);
                holder.mygrid.setVisibility(View.VISIBLE);
                holder.txtAttachment.setVisibility(View.VISIBLE);
                holder.txtDownloadALL.setVisibility(View.VISIBLE);
                holder.txtAttachment.setText("ATTACHMENT [" + data.get(position).photosCount + "]");

                List<String> imgList = Arrays.asList(data.get(position).photos.split("\\s*@\\s*"));

                ArrayList<String> attachList = new ArrayList<>();
                attachList.addAll(imgList);
                if (Integer.valueOf(data.get(position).photosCount) == 1) {
                    holder.txtDownloadALL.setVisibility(View.GONE);
                } else {
                    holder.txtDownloadALL.setVisibility(View.VISIBLE);
                }

                holder.mygrid.removeAllViews();
                holder.mygrid2.removeAllViews();
                holder.mygrid.setColumnCount(2);
                for (int i = 0; i < Integer.valueOf(data.get(position).photosCount); i++) {
                    String val = attachList.get(i + 1);

                    String fileType = val.substring(0, val.indexOf("#"));
                    String fileName = val.substring(val.indexOf("#") + 1, val.lastIndexOf("#"));
                    String url = val.substring(val.lastIndexOf("#") + 1, val.indexOf("~"));
                    String fileSize = val.substring(val.lastIndexOf("~") + 1, val.length());
                    ArrayList<Download> downloadData = new ArrayList<>();
                    Download download = new Download();
                    download.url = url;
                    download.fileName = fileName;
                    downloadData.add(download);

                    DownloadAll downloadAll = new DownloadAll();
                    // myDownloadALLClick compares this with "Moments", case ignored, to read
                    // photos instead of attachments.
                    downloadAll.downloadType = "Moments";
                    downloadAll.position = position;
                    if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("png")) {

                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_image, null);
                        TextView txtImageSize = (TextView) view1.findViewById(R.id.txtImageSize);
                        txtImageSize.setText(fileSize);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);

                        Glide.with(_ctx).load(url).thumbnail(0.1f).into(imgProfile);
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid.addView(view1);
                    } else {
                        View view1 = null;
                        view1 = mInflater.inflate(R.layout.attachment_pdf, null);
                        TextView txtFileName = (TextView) view1.findViewById(R.id.txtFileName);
                        if (fileName.length() > 15) {
                            txtFileName.setText(fileName.substring(0, 15) + "                                                                                ");
                            txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            txtFileName.setText(fileName.replaceAll("\\.[^.]*$", "") + "                                                                                ");
                            txtFileName.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        ImageView imgProfile = (ImageView) view1.findViewById(R.id.imgProfile);
                        ImageView imgDownload = (ImageView) view1.findViewById(R.id.imgDownload);
                        imgProfile.setTag(download);
                        imgProfile.setOnClickListener(myClick);

                        imgDownload.setTag(download);
                        imgDownload.setOnClickListener(myClick);

                        txtFileName.setTag(download);
                        txtFileName.setOnClickListener(myClick);
                        if (fileType.equalsIgnoreCase("pdf")) {
                            imgProfile.setImageResource(R.drawable.pdf);
                        } else if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")) {
                            imgProfile.setImageResource(R.drawable.doc);

                        } else if (fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
                            imgProfile.setImageResource(R.drawable.excel);

                        } else if (fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("ppt")) {
                            imgProfile.setImageResource(R.drawable.ppt);

                        }
                        holder.txtDownloadALL.setTag(downloadAll);
                        holder.txtDownloadALL.setOnClickListener(myDownloadALLClick);
                        holder.mygrid2.setVisibility(View.VISIBLE);
                        holder.mygrid2.addView(view1);
                    }
                }
            } else {

                holder.linearAttch.setVisibility(View.GONE);
                holder.txtAttachment.setVisibility(View.GONE);
                holder.txtDownloadALL.setVisibility(View.GONE);
                holder.mygrid.setVisibility(View.GONE);

            }
        }
        return view;
    }

    /**
     * Holds the views getView finds for one row. getView stores it with setTag and fills only the
     * fields of the layout it inflated, so fields belonging to other layouts stay null.
     */
    public class Holder {
        CircleImageView imgProfile;
        public TextView txtTitle, txtDesignation, txtDate, txtSubject,
                txtAuthorName, txtBottomPara, txtDuedate, txtNewTag, txtAttachment, txtType, txtDownloadALL;
        public ExpandableTextView txtDesc;

        public ImageView imgFbShare, imgTwtShare, imgWhatsupShare;
        public LinearLayout linearAttch;
        public View viewLine;
        GridLayout mygrid, mygrid2;

    }

    /**
     * Handles a tap on one attachment tile. With storage permission it opens the file from the
     * SchoolConnect folder when a file with the trimmed name is already there. Otherwise it
     * downloads the file through DownloadFile2 if the device is online.
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkWriteExternalPermission()) {

                // The tag is the Download set in getView. A view with no tag would make the next
                // line throw NullPointerException, and a tag of another type would throw
                // ClassCastException here.
                Download mDownloadData = (Download) v.getTag();
                ArrayList<String> appUrlList = new ArrayList<>();
                appUrlList.add(mDownloadData.url);
                ArrayList<String> fileNameLIst = new ArrayList<>();
                // The name is trimmed here and again when building the saved path, so the name
                // stored and the name looked up match.
                fileNameLIst.add(mDownloadData.fileName.trim());
                File folder = new File(Environment.getExternalStorageDirectory(),
                        "/SchoolConnect");
                boolean created = false;
                // The folder is created before any download is started, because FileOutputStream
                // in the task needs the parent folder to exist.
                if (!folder.exists()) {
                    created = folder.mkdirs();
                    if (!created) {
                        folder.mkdirs();
                    }
                }

                File savedFile = new File(Environment.getExternalStorageDirectory(),
                        "/SchoolConnect/" + mDownloadData.fileName.trim());
                // A file already saved under this name is opened straight away with no network
                // use, so tapping the same tile twice fetches it only once.
                if (savedFile.exists()) {
                    openURL(mDownloadData.fileName.trim(), Uri.fromFile(savedFile));

                } else {
                    if (Functions.isConnected(_ctx)) {

                        DownloadFile2(appUrlList, fileNameLIst);
                    } else {
                        Functions.NoInternetToast(_ctx);
                    }
                }

            } else {

                MDToast.makeText(_ctx, "Storgae Permission Denied", Toast.LENGTH_SHORT, 3).show();
            }
        }
    };

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. With folder
     * /s/SchoolConnect, the name "../x" resolves to /s/x and fails the test. The separator is
     * added to the base so that a sibling such as /s/SchoolConnectX does not pass as a prefix
     * match.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Both click listeners are gated on this check. It returns true only when the calling process
     * or this app holds WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkWriteExternalPermission() {

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = _ctx.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The two lists are paired by index, and the loop runs over fileNameLIst. appUrlList must
     * therefore be at least as long, or get throws, and the exception is caught and logged below.
     * For example, names ["a.pdf","b.png"] with two URLs give two JSON objects, each holding
     * "fileName" and "url".
     */
    public void DownloadFile2(ArrayList<String> appUrlList, ArrayList<String> fileNameLIst) {
        pDialog = new ProgressDialog(_ctx);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling only dismisses the dialog. The download task keeps running, because nothing
        // here links cancellation to it.
        pDialog.setCancelable(true);
        pDialog.show();
        try {
            jsonArray2 = new JSONArray();
            for (int i = 0; i < fileNameLIst.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileName", fileNameLIst.get(i).trim());
                jsonObject.put("url", appUrlList.get(i).toString());
                jsonArray2.put(jsonObject);

            }

            downloadmanager = (DownloadManager) _ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // The string passed to execute is not read. doInBackground takes its entries from
            // jsonArray2, which must therefore be filled before this call, as the loop above does.
            new DownloadFileFromURL2().execute("");
        } catch (Exception e) {
            // An exception while building the list is only logged. The dialog shown above stays on
            // screen in that case.
            Log.e("##exc11", e.toString());
        }
    }

    /**
     * Chooses a MIME type by searching for each extension anywhere in the lowercased name, and the
     * first branch that matches wins. "plan.docx" contains ".doc" and opens as msword, and
     * "a.pdf.txt" opens as pdf. FLAG_ACTIVITY_NEW_TASK lets the view intent start from a context
     * that is not an Activity.
     */
    public void openURL(String fileName, Uri uri) {


        try {

            String lowerName = fileName.toLowerCase();

            Context mContext = _ctx;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            if (lowerName.contains(".doc")
                    || lowerName.contains(".docx")) {
                intent.setDataAndType(uri, "application/msword");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".ppt")
                    || lowerName.contains(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".xls")
                    || lowerName.contains(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".zip")
                    || lowerName.contains(".rar")) {
                intent.setDataAndType(uri, "application/zip");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".rtf")) {
                intent.setDataAndType(uri, "application/rtf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".wav")
                    || lowerName.contains(".mp3")
                    || lowerName.contains(".arm")) {
                intent.setDataAndType(uri, "audio/x-wav");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".gif")) {
                intent.setDataAndType(uri, "image/gif");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".jpg")
                    || lowerName.contains(".JPG")
                    || lowerName.contains(".JPEG")
                    || lowerName.contains(".jpeg")
                    || lowerName.contains(".png")
                    || lowerName.contains(".bmp")) {
                intent.setDataAndType(uri, "image/jpeg");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".txt")) {
                intent.setDataAndType(uri, "text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (lowerName.contains(".3gp")
                    || lowerName.contains(".mpg")
                    || lowerName.contains(".mpeg")
                    || lowerName.contains(".mpe")
                    || lowerName.contains(".mp4")
                    || lowerName.contains(".avi")) {
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                intent.setDataAndType(uri, "*/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            Toast.makeText(_ctx,
                    "No application to perform this task.", Toast.LENGTH_SHORT)
                    .show();
            Log.e("#EXC", e.toString());
        }

    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String fileName = "";
        private android.net.Uri file_uri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                int jsonLength = jsonArray.length();

                for (int i = 0; i < jsonLength; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    fileName = jsonObject.getString("fileName");
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/");
                    File myfile = new File(folder, fileName);
                    if (!isInsideFolder(folder, myfile)) {
                        continue;
                    }
                    file_uri = Uri.fromFile(myfile);
                    if (myfile.exists()) {
                    } else {
                        URL url = new URL(jsonObject.getString("url").replace(" ", "%20"));
                        URLConnection conection = url.openConnection();
                        conection.connect();
                        int lenghtOfFile = conection.getContentLength();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Written under a ".part" name, so only a complete file takes the real one
                        File part = new File(folder, fileName + ".part");
                        OutputStream output = new FileOutputStream(part);
                        byte data[] = new byte[1024];

                        long total = 0;

                        try {
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                if (lenghtOfFile > 0) {
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }

                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            input.close();
                        }
                        part.renameTo(myfile);

                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                return null;
            }

            return fileName;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String downloadedName) {
            pDialog.dismiss();
            if (downloadedName == null) {
                MDToast.makeText(_ctx, _ctx.getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                return;
            }
            openURL(fileName, file_uri);


        }

    }

    /**
     * Downloads each entry of jsonArray2 into SchoolConnect on external storage. It skips names
     * that resolve outside that folder and files that already exist. The first exception ends the
     * whole loop, later entries are not downloaded, and null is returned.
     */
    class DownloadFileFromURL2 extends AsyncTask<String, String, String> {

        /**
         * Updated for each entry that passes the folder check. onPostExecute here builds its own
         * path from the returned name instead of reading this field.
         */
        private android.net.Uri file_uri;
        /**
         * Holds the name of the latest entry read. doInBackground returns it, so it names the last
         * file in the batch.
         */
        private String fileName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // DownloadFile2 has already shown the dialog, so this call keeps that same dialog on
            // screen. onPreExecute runs on the main thread before doInBackground starts.
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                int jsonLength = jsonArray2.length();

                for (int i = 0; i < jsonLength; i++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                    // The name is assigned before the folder check, so the returned name is that
                    // of the last entry even when that entry was skipped or already existed.
                    fileName = jsonObject.getString("fileName");
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/");
                    File myfile = new File(folder, fileName);
                    if (!isInsideFolder(folder, myfile)) {
                        continue;
                    }
                    file_uri = Uri.fromFile(myfile);
                    // An existing file is not downloaded again, but it still counts as done, so
                    // its name can be returned and opened.
                    if (myfile.exists()) {
                    } else {
                        // Only spaces are encoded: "my file.pdf" becomes "my%20file.pdf", and all
                        // other characters are passed as given.
                        URL url = new URL(jsonObject.getString("url").replace(" ", "%20"));
                        URLConnection conection = url.openConnection();
                        conection.connect();
                        // The length comes from this connection, while the bytes are read from a
                        // second connection opened by openStream below.
                        int lenghtOfFile = conection.getContentLength();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Written under a ".part" name, so only a complete file takes the real one
                        File part = new File(folder, fileName + ".part");
                        OutputStream output = new FileOutputStream(part);
                        // Bytes are copied in 1024-byte chunks from a stream buffered with 8192
                        // bytes.
                        byte data[] = new byte[1024];

                        long total = 0;

                        try {
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // total is a long, so total * 100 cannot overflow. As an int, the
                                // product would pass Integer.MAX_VALUE once total exceeded about
                                // 21.4 million bytes. A reply without a length shows no progress.
                                // Example: 512 of 2048 bytes publishes "25".
                                if (lenghtOfFile > 0) {
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }

                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            input.close();
                        }
                        part.renameTo(myfile);

                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                return null;
            }

            return fileName;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress arrives as the string published above, such as "25", and is parsed back to
            // an int. The dialog's maximum was set to 100 in DownloadFile2.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String downloadedName) {
            // Opens only the returned (last) file; a failed download opens nothing.
            pDialog.dismiss();
            if (downloadedName == null) {
                MDToast.makeText(_ctx, _ctx.getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                return;
            }
            // The path is rebuilt from the returned name in the same folder the task wrote to,
            // with the name trimmed the same way DownloadFile2 did.
            File savedFile = new File(Environment.getExternalStorageDirectory(),
                    "/SchoolConnect/" + downloadedName.trim());
            openURL(downloadedName, Uri.fromFile(savedFile));
            // This toast is shown after any batch that returns a name, including one whose entries
            // were all skipped or already present.
            Toast.makeText(_ctx,
                    "All files download sucessfully.", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    DownloadManager downloadmanager;

    /**
     * Tag for a single tile, holding the file name and URL that myClick downloads or opens.
     */
    public class Download {
        public String fileName, url;
    }

    /**
     * Tag for a row's download-all label. downloadType chooses photos or attachments, and position
     * indexes data when the label is tapped.
     */
    public class DownloadAll {
        public String downloadType;
        public int position;

    }

    /**
     * Handles a tap on a row's download-all label. It parses the row's attachment string at the
     * tagged position, collects every URL and name in order, makes sure the folder exists and
     * passes both lists to DownloadFile2 when online. Unlike myClick, it does not look for saved
     * files here, and the task skips names that already exist.
     */
    View.OnClickListener myDownloadALLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DownloadAll mDownloadAll = (DownloadAll) v.getTag();
            ArrayList<String> appUrlList = new ArrayList<>();
            ArrayList<String> fileNameList = new ArrayList<>();

            if (checkWriteExternalPermission()) {
                if (mDownloadAll.downloadType.equalsIgnoreCase("Moments")) {
                    List<String> imgList = Arrays.asList(data.get(mDownloadAll.position).photos.split("\\s*@\\s*"));
                    ArrayList<String> attachList = new ArrayList<String>();
                    attachList.addAll(imgList);
                    for (int i = 0; i < Integer.valueOf(data.get(mDownloadAll.position).photosCount); i++) {

                        // Same indexing as in getView: entry i is read from index i + 1, and
                        // photosCount sets how many entries are read.
                        String val = attachList.get(i + 1);

                        String fileType = val.substring(0, val.indexOf("#"));
                        String fileName = val.substring(val.indexOf("#") + 1, val.lastIndexOf("#"));
                        String url = val.substring(val.lastIndexOf("#") + 1, val.indexOf("~"));
                        appUrlList.add(url);
                        // Names are added untrimmed here, and DownloadFile2 trims them when it
                        // builds jsonArray2.
                        fileNameList.add(fileName);

                    }
                } else {
                    List<String> imgList = Arrays.asList(data.get(mDownloadAll.position).attachments.split("\\s*@\\s*"));
                    ArrayList<String> attachList = new ArrayList<String>();
                    attachList.addAll(imgList);
                    for (int i = 0; i < Integer.valueOf(data.get(mDownloadAll.position).attachmentCount); i++) {

                        // Same format and indexing as the moments loop, but driven by
                        // attachmentCount and attachments.
                        String val = attachList.get(i + 1);

                        String fileType = val.substring(0, val.indexOf("#"));
                        String fileName = val.substring(val.indexOf("#") + 1, val.lastIndexOf("#"));
                        String url = val.substring(val.lastIndexOf("#") + 1, val.indexOf("~"));
                        appUrlList.add(url);
                        fileNameList.add(fileName);

                    }
                }
                File folder = new File(Environment.getExternalStorageDirectory(),
                        "/SchoolConnect");
                boolean created = false;
                if (!folder.exists()) {
                    created = folder.mkdirs();
                    if (!created) {
                        folder.mkdirs();
                    }
                }
                if (Functions.isConnected(_ctx)) {

                    DownloadFile2(appUrlList, fileNameList);
                } else {
                    Functions.NoInternetToast(_ctx);
                }
            } else {

                MDToast.makeText(_ctx, "Storgae Permission Denied", Toast.LENGTH_SHORT, 3).show();
            }

        }
    };

}
