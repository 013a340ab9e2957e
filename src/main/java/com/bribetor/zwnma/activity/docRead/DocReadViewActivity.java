/*
 * Shows a read-only view of one official document. onCreate checks the docId, docKind and docType
 * extras and then starts DocReadDetailTask, which fetches the detail through DocReadCilent on a
 * background thread and fills docReadDetail, fieldList and fileList. onPostExecute then calls
 * updateUI on the main thread, which renders the fields as label/value rows, adds the attachment
 * rows, hides five action buttons and shows the toolbar. initDocReadField sets the attachment
 * visibility flag while it renders the fields, so it must run before updateUI reads that flag, and
 * updateUI needs the task to have filled docReadDetail first.
 */
package com.bribetor.zwnma.activity.docRead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocReadCilent;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocReadViewActivity extends BaseActivity {

    // 参数
    private String docId;
    private String docTitle;
    private String docKind;
    private String docType;

    // 组件
    private Button btnBack;
    /**
     * Set to "GONE" when the ATTACHMENT field carries DOC_FIELD_RIGHT "HIDDEN" and to empty
     * otherwise; updateUI compares it with "GONE" to hide or show the attachment list.
     */
    private String fileRowViewVisible;
    private LinearLayout fieldsLayout;
    private LinearLayout filesLayout;

    // 数据
    private DocReadCilent client;
    /**
     * Replaced by the server's DOC_FIELD list in doInBackground; each map is read for
     * DOC_FIELD_NAME, DOC_FIELD_VALUE and DOC_FIELD_RIGHT.
     */
    private List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
    /**
     * Appended to in doInBackground, with one FileInfo for each DOC_FILE row.
     */
    private List<FileInfo> fileList = new ArrayList<FileInfo>();

    /**
     * The DOC_DETAIL map from the response; it is read for IS_CONTENT and for the CONTENT_* keys
     * handed to the content screen.
     */
    private Map docReadDetail;
    /**
     * True only when IS_CONTENT is "1"; viewContent checks it before opening the content screen.
     */
    private boolean hasContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reset before rendering, so attachments stay visible unless a hidden ATTACHMENT field
        // turns them off.
        fileRowViewVisible = "";
        setContentView(R.layout.doc_read_deal);

        // 获取参数
        docId = getIntent().getStringExtra("docId");
        docTitle = getIntent().getStringExtra("docTitle");
        docType = getIntent().getStringExtra("docType");
        docKind = getIntent().getStringExtra("docKind");

        // The detail request needs docId, docKind and docType, so if any of them is blank the
        // screen closes with a toast and sends no request; a blank docTitle is allowed.
        if (StringHelper.isBlank(docId) || StringHelper.isBlank(docKind) || StringHelper.isBlank(docType)) {
            showToast("参数传递错误!", Toast.LENGTH_SHORT);
            finish();
        } else {
            client = new DocReadCilent();

            initLayout();

            new DocReadDetailTask().execute();
        }
    }

    private void initLayout() {
        // The outgoing kind gets one title, and every other kind, incoming included, gets the
        // other.
        String viewTitle = docKind.equals(Constants.DOC_KIND_OUT) ? "发文阅读" : "收文阅读";
        initTopBar(viewTitle);
        btnBack = (Button) findViewById(R.id.top_btn_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK so the calling screen's onActivityResult can react to the
                // close.
                setResult(RESULT_OK);
                finish();
            }
        });
        fieldsLayout = (LinearLayout) findViewById(R.id.layout_doc);
        filesLayout = (LinearLayout) findViewById(R.id.layout_file_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends back presses through the back button handler, so the same RESULT_OK result is set.
        btnBack.performClick();
    }

    /**
     * 刷新页面元素
     */
    public void updateUI() {
        // An empty DOC_DETAIL map counts as a load failure and closes the screen.
        if (docReadDetail.isEmpty()) {
            showToast("获取公文内容出错！", Toast.LENGTH_SHORT);
            finish();
        } else {
            // 字段
            initDocReadField();
            // 附件
            if (fileList != null && fileList.size() > 0) {
                // Adds the attachment rows to filesLayout; whether they are shown then follows the
                // flag that initDocReadField set while rendering the fields above.
                setFileRowView(filesLayout, this, fileList, 1); //增加附件
                if (fileRowViewVisible.equals("GONE")) {
                    filesLayout.setVisibility(View.GONE);
                } else {
                    filesLayout.setVisibility(View.VISIBLE);
                }
            }
            // 是否有正文
            hasContent = docReadDetail.get("IS_CONTENT").equals("1");
            // 隐藏操作工具
            findViewById(R.id.btn_rollback).setVisibility(View.GONE);
            findViewById(R.id.btn_sign).setVisibility(View.GONE);
            findViewById(R.id.btn_ok).setVisibility(View.GONE);
            findViewById(R.id.btn_option).setVisibility(View.GONE);
            findViewById(R.id.btn_flows).setVisibility(View.GONE);
            // 显示工具条
            findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按钮事件处理
     *
     * @param v
     */
    public void forClick(View v) {
        switch (v.getId()) {
            case R.id.btn_content:
                viewContent();
                break;
        }
    }

    // 查看正文
    private void viewContent() {
        if (!hasContent) {
            showToast("暂无正文", 2000);
        } else {
            intent = new Intent(this, DocReadContentActivity.class);
            intent.putExtra("docId", docId);
            // The title passed on is docTitle with CONTENT_TYPE appended and no separator, e.g.
            // "Notice" and "pdf" give "Noticepdf".
            intent.putExtra("docTitle", docTitle + (String) docReadDetail.get("CONTENT_TYPE"));
            intent.putExtra("contentType", (String) docReadDetail.get("CONTENT_TYPE"));
            intent.putExtra("contentId", (String) docReadDetail.get("CONTENT_ID"));
            intent.putExtra("contentUrl", (String) docReadDetail.get("CONTENT_URL"));
            startActivity(intent);
        }
    }

    /**
     * docDeal字段
     */
    private void initDocReadField() {
        Map<String, String> map = null;
        LinearLayout fieldLayout = null;
        String fieldName = null;
        String fieldValue = null;
        // Separator lines span the full width, are 2 px high and have a 2 px margin on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
        lp.setMargins(2, 2, 2, 2);
        for (int i = 0; i < fieldList.size(); i++) {
            map = fieldList.get(i);
            fieldName = map.get("DOC_FIELD_NAME");
            // The ATTACHMENT entry never becomes a row; it only decides whether the attachment
            // list is visible.
            if (fieldName != null && fieldName.equals("ATTACHMENT")) {
                String fieldRight = map.get("DOC_FIELD_RIGHT");
                if (fieldRight != null && fieldRight.equals("HIDDEN")) {
                    fileRowViewVisible = "GONE"; //附件不显示;
                } else {
                    fileRowViewVisible = "";
                }
            } else if (!StringHelper.isBlank(fieldName)) {
                // For incoming documents the receiver and document-kind fields are left out.
                if (docKind.equals(Constants.DOC_KIND_IN) && (fieldName.equals("签收人") || fieldName.equals("公文种类")))
                    continue;
                // Fields whose DOC_FIELD_RIGHT is "HIDDEN" are skipped and add neither a row nor a
                // separator.
                if (map.get("DOC_FIELD_RIGHT") != null && map.get("DOC_FIELD_RIGHT").toString().equals("HIDDEN"))
                    continue; //文档权限
                else {
                    fieldValue = map.get("DOC_FIELD_VALUE");
                    fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_fields, null);
                    fieldLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.edit_height));
                    ((TextView) fieldLayout.findViewById(R.id.tv_label)).setText(fieldName);
                    ((TextView) fieldLayout.findViewById(R.id.tv_title)).setText(fieldValue);
                    fieldsLayout.addView(fieldLayout, LP_FW);

                    // 分隔线
                    if (i < fieldList.size() - 1) {
                        View line = new View(this);
                        line.setBackgroundColor(getResources().getColor(R.color.listviewseperate));
                        line.setLayoutParams(lp);
                        fieldsLayout.addView(line);
                    }
                }
            }
        }
        fieldsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 获取数据线程
     */
    private class DocReadDetailTask extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in the finally block of onPostExecute, whatever the outcome.
            progressDialog = CustomProgressDialog.show(DocReadViewActivity.this, "", "数据加载中,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs off the main thread and stores the response in resInfo, a field inherited
                // from BaseActivity.
                resInfo = client.getDetail(docId, docType, docKind);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // 公文基本信息
                    docReadDetail = resInfo.getMap("DOC_DETAIL");
                    // 公文字段
                    fieldList = resInfo.getList("DOC_FIELD");
                    // 附件
                    List<Map<String, String>> mapList = resInfo.getList("DOC_FILE");
                    if (mapList != null && mapList.size() > 0) {
                        // Each DOC_FILE row becomes one FileInfo with its id, name, type, size and
                        // URL.
                        for (int i = 0; i < mapList.size(); i++) {
                            FileInfo fi = new FileInfo();
                            fi.setFileId(mapList.get(i).get("DOC_FILE_ID"));
                            fi.setFileName(mapList.get(i).get("DOC_FILE_NAME"));
                            fi.setFileType(mapList.get(i).get("DOC_FILE_TYPE"));
                            fi.setFileSize(mapList.get(i).get("DOC_FILE_SIZE"));
                            fi.setaUrl(mapList.get(i).get("DOC_FILE_URL"));
                            fileList.add(fi);
                        }
                    }
                    return true;
                } else {
                    msg = resInfo.getMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // On failure the toast shows msg and the screen closes; an exception thrown inside
                // updateUI only shows a toast and leaves the screen open.
                if (result) {
                    updateUI();
                } else {
                    showToast(msg, Toast.LENGTH_SHORT);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), Toast.LENGTH_SHORT);
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

}
