/*
 * Lets the user walk the device's storage folders and pick one file, which is returned to the
 * calling activity as a canonical path under FILE_PAHT with RESULT_OK. onCreate picks a starting
 * root. After that, every navigation step (item click, the up row, the top back button, the system
 * back key) updates currentParent and currentFiles together and calls inflateListView to rebuild
 * the list from currentFiles. getFF chooses the filter for a folder, so the top level shows only
 * sdcard entries while deeper folders show all non-hidden entries. A chosen file must pass a
 * non-empty check, a name-with-dot check and a size limit that getTotalMemory scales by device
 * RAM.
 */
package com.bribetor.zwnma.activity.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外部存储文件浏览
 */
public class FileBrowserActivity extends BaseActivity {

    public static final String FILE_PAHT = "file_path";
    public static final int newFileSize = 10;

    /**
     * Candidate starting roots, tried in this order in onCreate; the first that exists becomes
     * currentParent.
     */
    private File root = new File("/mnt/");
    private File root2 = new File("/storage/");
    private File root3 = new File("/");
    /**
     * Folder whose contents are shown. List positions index directly into currentFiles, so
     * currentParent and currentFiles must be replaced together before inflateListView is called.
     */
    private File currentParent;
    private File[] currentFiles;

    private RelativeLayout parentLayout;
    private Button backButton;
    private TextView pathTv;

    /**
     * Upload limit in bytes as a decimal string, parsed with Long.parseLong and applied only when
     * total memory is under 700 MB.
     */
    private final String fileLimitSize = Cache.UPLOAD_FILE_LIMIT_SIZE;
    /**
     * Set only when neither /mnt nor /storage exists and browsing starts at "/". getFF then
     * applies the sdcard-only filter at "/" itself but shows all non-hidden entries in its direct
     * children.
     */
    private boolean bIf21 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser);

        initTopBar("文件浏览");

        listView = (ListView) findViewById(R.id.list);
        pathTv = (TextView) findViewById(R.id.tv_path);
        parentLayout = (RelativeLayout) findViewById(R.id.btn_back_parent);
        // Up row: moves to the parent folder and relists it with the filter getFF picks for that
        // level; any exception here is only logged.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currentParent = currentParent.getParentFile();
                    currentFiles = currentParent.listFiles(getFF(currentParent.getPath()));
                    inflateListView(currentFiles);
                } catch (Exception e) // IOException | SecurityException
                {
                    e.printStackTrace();
                }
            }
        });

        //返回键
        backButton = (Button) findViewById(R.id.top_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up row is hidden exactly at a root (see inflateListView), so there the top
                // back button closes the screen instead of going up.
                if (parentLayout.getVisibility() == View.GONE) {
                    FileBrowserActivity.this.finish();
                } else {
                    currentParent = currentParent.getParentFile();
                    currentFiles = currentParent.listFiles(getFF(currentParent.getPath()));
                    inflateListView(currentFiles);
                }
            }
        });

        // Example: on a device that has /mnt, the list starts at /mnt and shows only non-hidden
        // entries whose names contain "sdcard".
        root = new File("/mnt/");
        root2 = new File("/storage/");
        root3 = new File("/");
        if (root.exists()) {
            currentParent = root;
            currentFiles = root.listFiles(new MyFileFilter());
            inflateListView(currentFiles);
        } else if (root2.exists()) {
            currentParent = root2;
            currentFiles = root2.listFiles(new MyFileFilter());
            inflateListView(currentFiles);
        } else if (root3.exists()) {
            bIf21 = true;
            currentParent = root3;
            currentFiles = root3.listFiles(new MyFileFilter());
            inflateListView(currentFiles);
        } else {//其他特殊情况
            // No root exists, so the screen closes without a result.
            showToast("您的手机尚未装载SD卡！", Toast.LENGTH_LONG);
            finish();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                /* 如果用户单击的是文件，确认后上传 */
                if (currentFiles[position].isFile()) {
                    final int selectedPosition = position;
                    new AlertDialog.Builder(FileBrowserActivity.this)
                            .setTitle("")
                            .setMessage(
                                    "您确定要上传该文件吗？")
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di,
                                                            int i) {
                                            int memory;
                                            int file_0;
                                            try {
                                                FileInputStream fis = new FileInputStream(
                                                        currentFiles[selectedPosition]);
                                                // 可读取的字节数，用于判断文件是否为空
                                                file_0 = fis.available();
                                                fis.close();
                                            } catch (Exception e) {
                                                file_0 = -1;
                                                showToast(
                                                        "上传文件失败!",
                                                        2000);
                                            }


                                            // The threshold is 700 MB (734,003,200 bytes, within
                                            // int range). Devices below it use fileLimitSize,
                                            // others a fixed 10 MB cap.
                                            memory = 700 * 1024 * 1024;
                                            // A name without any dot, such as "README", is
                                            // rejected as having no file type.
                                            if (currentFiles[selectedPosition].getName().indexOf(".") < 0) {
                                                showToast(
                                                        "文件类型异常，不能被上传!",
                                                        2000);
                                            } else if (file_0 == 0 || file_0 == -1) {
                                                showToast(
                                                        "该文件大小为0或已被损坏，不能被上传!",
                                                        2000);
                                            } else if (getTotalMemory() < memory) {
                                                // Example: with fileLimitSize "5242880", a 6 MB file
                                                // is refused, and the message shows the limit
                                                // formatted by getShowFileSize.
                                                if (currentFiles[selectedPosition]
                                                    .length() > Long
                                                        .parseLong(fileLimitSize)) {
                                                    showToast(
                                                            "为保证附件上传速度,请您每次上传的附件在"
                                                                    + getShowFileSize(Long
                                                                    .valueOf(fileLimitSize))
                                                                    + "以内!",
                                                            2000);
                                                } else {
                                                    selectFile(currentFiles[selectedPosition]);
                                                }
                                            } else if (getTotalMemory() >= memory) {
                                                if (currentFiles[selectedPosition]
                                                    .length() > 10 * 1024 * 1024) {
                                                    showToast(
                                                            "为保证附件上传速度,请您每次上传的附件在10MB以内!",
                                                            2000);
                                                } else {
                                                    selectFile(currentFiles[selectedPosition]);
                                                }
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    // The dialog does not block, so this return keeps a file click from falling
                    // into the folder branch.
                    return;
                }

                /* 出来到这里说明用户选择的是文件夹，该文件夹可能为空 */
                File[] tmp = currentFiles[position]
                        .listFiles(new MyFileFilter2());
                /* 如果用户点击了文件夹，但该文件夹是空的，显示信息并返回，不需要更新currentFiles和currentParent */
                if (tmp == null || tmp.length == 0) {
                    Toast.makeText(FileBrowserActivity.this,
                            "当前路径不可访问或该路径下没有文件", 20000).show();
                } else {
                    currentParent = currentFiles[position];
                    currentFiles = tmp;
                    inflateListView(currentFiles);
                }
            }
        });
    }

    /**
     * Chooses the filter for listing by the depth of currentParent. A path whose only slash is the
     * leading one, such as "/mnt" or "/", is the top level and gets the sdcard-only filter; in
     * bIf21 mode only "/" gets it. Deeper paths such as "/mnt/sdcard" (last slash at index 4) get
     * the filter that keeps all non-hidden entries. File turns "/mnt/" into "/mnt", so the roots
     * count as top level.
     */
    private FileFilter getFF(String parentPath) {
        FileFilter ff;
        if (currentParent.getPath().lastIndexOf("/") == 0) {
            if (bIf21) {
                if (currentParent.getPath().equals("/")) {
                    ff = new MyFileFilter();
                } else {
                    ff = new MyFileFilter2();
                }
            } else {
                ff = new MyFileFilter();
            }
        } else {
            ff = new MyFileFilter2();
        }
        return ff;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void inflateListView(File[] files) {
        try {
            if (currentParent.getCanonicalPath().equals("/mnt")
                || currentParent.getCanonicalPath().equals("/storage")) {
                parentLayout.setVisibility(View.GONE);
            } else if (currentParent.getCanonicalPath().equals("/")) {
                parentLayout.setVisibility(View.GONE);
            } else {
                parentLayout.setVisibility(View.VISIBLE);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        /* 用来实现排序 */
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                // Case-insensitive order by comparing uppercased names, e.g. "apple" sorts before
                // "Banana".
                return file1.getName().toUpperCase()
                    .compareTo(file2.getName().toUpperCase());
            }

        });
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < files.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            //文件夹图标
            if (files[i].isDirectory()) {
                listItem.put("icon", R.drawable.icon_folder);
            }
            //文件图标
            else {
                listItem.put("icon", R.drawable.icon_file);
            }
            listItem.put("fileName", files[i].getName());
            listItems.add(listItem);
        }
        // The keys "icon" and "fileName" bind to iv_icon and tv_title in each row.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
            R.layout.list_item_simple_icon, new String[]{"icon",
            "fileName"}, new int[]{R.id.iv_icon, R.id.tv_title});
        listView.setAdapter(simpleAdapter);
        try {
            pathTv.setText("当前路径为：" + currentParent.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        try {
            if (parentLayout.getVisibility() == View.GONE) {
                FileBrowserActivity.this.finish();
            } else {
                currentParent = currentParent.getParentFile();
                currentFiles = currentParent.listFiles(getFF(currentParent.getPath()));
                inflateListView(currentFiles);
            }
        } catch (Exception e) // IOException | SecurityException
        {
            e.printStackTrace();
        }
    }


    /**
     * Keeps non-hidden entries whose name contains "sdcard"; used at the top level to show only
     * storage mounts.
     */
    private class MyFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            return !pathname.isHidden()
                && pathname.getName().contains("sdcard");
        }
    }

    /**
     * Keeps every non-hidden entry; used below the top level.
     */
    private class MyFileFilter2 implements FileFilter {
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    }

    /**
     * Returns the file's canonical path to the caller and closes. If resolving the path throws,
     * the result is still RESULT_OK, with an intent that carries no path.
     */
    private void selectFile(File filePath) {
        try {
            intent = new Intent();
            intent.putExtra(FILE_PAHT, filePath.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获得系统总内存
     */
    public static int getTotalMemory() {
        // Reads the first line of /proc/meminfo, whose second whitespace-separated field is total
        // memory in kB. For example, "MemTotal: 3906828 kB" gives 3906828 * 1024 = 4,000,591,872
        // bytes, which exceeds int range and is clamped to Integer.MAX_VALUE, so it still compares
        // as above 700 MB. On an IOException the result stays 0, which selects the fileLimitSize
        // branch.
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                // Each token is logged with the whole first line as the tag.
                Log.i(str2, num + "\t");
            }

            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是字节
            localBufferedReader.close();

        } catch (IOException e) {
        }
        return (int) Math.min(initial_memory, Integer.MAX_VALUE);
    }

}
