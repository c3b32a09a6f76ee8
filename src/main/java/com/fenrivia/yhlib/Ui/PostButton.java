/*
 * A button that gathers form values from a map of keys to views or plain values, sends them to
 * action through AsyHttp and reports back through OnUploadedListener. Only the two-argument
 * constructor wires clicks to upload. Each run first uploads any ImageUploader in the map, one per
 * pass; its completion calls upload again, so files go one by one before the form. EditText and
 * RadioGroup entries are replaced by their text or by the checked button's tag. The posting flag
 * blocks overlapping runs, and the button shows "waiting" while the form is sent.
 */
package com.fenrivia.yhlib.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenrivia.yhlib.base.AsyHttp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostButton extends Button {
    private OnUploadedListener listener;
    String action;
    /**
     * Holds views and plain values together; upload overwrites view entries with their values, so
     * the map changes during a run.
     */
    Map<String,Object> para = new HashMap<String,Object>();
    /**
     * True from the start of a pass until its file upload or form request finishes.
     */
    Boolean posting=false;

    public PostButton(Context context) {
        super(context);
    }

    public PostButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The only constructor that makes a click start upload.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostButton.this.upload(context);
            }
        });
    }

    public PostButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * An ImageUploader, EditText or RadioGroup is read at upload time; any other object is sent as
     * it is.
     */
    public void put(String key,Object sender){
        para.put(key,sender);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void upload(final Context context){
        // A tap during a run only shows a toast.
        if(this.posting){
            Toast.makeText(PostButton.this.getContext(), "处理中，请稍候", Toast.LENGTH_SHORT).show();
        }else if(this.listener==null || this.listener.checkBeforeUpload()) {
            this.posting = true;

            for(String key:para.keySet()){
                Object sender = para.get(key);
                if (sender instanceof ImageUploader) {
                    final String k=key;
                    ImageUploader uploader=(ImageUploader)sender;
                    uploader.setOnUploadedListener(new ImageUploader.OnUploadedListener() {
                        @Override
                        public void onUploaded(JSONObject jo) {
                            try{
                                if(PostButton.this.listener!=null) {
                                    PostButton.this.listener.onFileUploaded(k, jo);
                                }


                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // Cleared before calling upload again so the next pass gets past the
                            // busy check.
                            PostButton.this.posting=false;
                            PostButton.this.upload(context);

                        }
                    });
                    // Removed so the next pass skips this file; the return below leaves the loop
                    // before iteration continues.
                    para.remove(key);
                    uploader.upload();
                    return;
                }else if( sender instanceof  EditText){
                    // Stores the EditText's Editable, not a String copy.
                    para.put(key,((EditText) sender).getText());
                }else if( sender instanceof  RadioGroup){
                    // A checked button needs its tag set. A group with none checked sends an empty
                    // value.
                    RadioButton rb = (RadioButton)((RadioGroup)sender).findViewById(((RadioGroup)sender).getCheckedRadioButtonId());
                    para.put(key,rb==null?"":rb.getTag().toString());
                }
            }

            // A button with empty text is left unchanged; otherwise its text is restored on
            // success or error.
            final String oldText = this.getText().toString();
            if(!"".equals(oldText)){
                this.setText("waiting");
            }
            AsyHttp http = new AsyHttp(context, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int percent) {
                }

                @Override
                public void onAsyHttpSuccess(JSONObject jo) {
                    if(!"".equals(oldText)){
                        PostButton.this.setText(oldText);
                    }
                    PostButton.this.posting=false;
                    if(PostButton.this.listener!=null) {
                        PostButton.this.listener.onUploaded(jo);
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject jo) {
                    if(!"".equals(oldText)){
                        PostButton.this.setText(oldText);
                    }
                    PostButton.this.posting=false;
                    if(PostButton.this.listener!=null){
                        // The listener's result is passed back to AsyHttp when true; without a
                        // listener the reply's "msg" field is shown as a toast.
                        if(PostButton.this.listener.onUploadedFail())
                            return true;
                    }else{
                        try {
                            Toast.makeText(PostButton.this.getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            http.execute(action);
        }
    }

    public void setOnUploadedListener(OnUploadedListener listener) {
        this.listener = listener;
    }

    public interface OnUploadedListener{
        Boolean checkBeforeUpload();


        /**
         * Called once per ImageUploader with its map key and its reply.
         */
        void onFileUploaded(String key, JSONObject jo);
        void onUploaded(JSONObject jo);
        Boolean  onUploadedFail();
    }
}
