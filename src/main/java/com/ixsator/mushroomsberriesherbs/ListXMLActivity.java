/*
 * Lists entries read from a raw XML resource: memos for type 4 and links for type 6. Each entry
 * shows an icon, a title and a subtitle. addElements parses the file into maps in listItem, and
 * createList binds them with text scaled by the font preference. A click opens ItemXMLActivity for
 * a memo or a viewer for a link's URL. onResume rebuilds the adapter when preferences were saved
 * after this screen's timestamp.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.app.XMLfunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListXMLActivity extends AbstractActivity {
    
    // Data
    public final static int TYPE_MEMO = 4;
    /**
     * These type values choose the raw file, the title string and the click behaviour.
     */
    public final static int TYPE_LINKS = 6;
    /**
     * This comes from the intent and defaults to 0. For any type other than 4 or 6, no raw file is
     * chosen and clicks do nothing.
     */
    private int type = 0;
    
    // UI
    private ListView listView;
    private ArrayList<HashMap<String, String>> listItem;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
        
        PreferencesActivity.applySettings(this);
    
        Intent intent = getIntent();
        this.type = intent.getIntExtra("type", 0);
        
        // Title
        TextView title = (TextView) findViewById(R.id.list_name);
        // For example, type 6 looks up the string named menu_6.
        title.setText(getResources().getString(getResources().getIdentifier("string/menu_"+type, "string", getPackageName())));
    
        listView = (ListView) findViewById(R.id.listview);
            
        // The list must exist before addElements appends to it.
        listItem = new ArrayList<HashMap<String, String>>();
        this.addElements();
        this.createList();
    }
    
    /**
     * Callback, when activity restoring
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activityTimestamp < PreferencesActivity.currentTimestamp) {
            createList();
            activityTimestamp = new Date().getTime();
        }
    }
    
    /**
     * Options creation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_inner, menu);
        return true;
    }
    
    /**
     * Generate default title/annotation list
     */
    protected void createList() {
        // Only three keys are bound to views. The id and link values stay in each map for the
        // click handler.
        SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.list_item, new String[] {"img", "title", "title_advanced"}, new int[] {R.id.img, R.id.title, R.id.title_advanced})
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                double ratio = 1; //medium
                // These are fixed point sizes. The large preference gives 7 × 1.2 = 8.4pt titles
                // and 6.5 × 1.2 = 7.8pt subtitles. The small preference gives 5.6pt and 5.2pt.
                double smallTextPT = 6.5;
                double largeTextPT = 7;
                switch(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_FONT_SIZE_ID)) {
                    case 0: //small
                        ratio = 0.8;
                        break;
                    case 1: //medium
                        break;
                    case 2: //large
                        ratio = 1.2;
                        break;
                }
                
                // Title, sizes in points
                TextView title = (TextView) view.findViewById(R.id.title);
                // COMPLEX_UNIT_PT sets sizes in points (1/72 inch), unlike the pixel sizing in
                // ListActivity.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) (ratio*largeTextPT));
                TextView title_advanced = (TextView) view.findViewById(R.id.title_advanced);
                title_advanced.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) (ratio*smallTextPT));
                
                return view;
            }
        }; 
        listView.setAdapter(adapter);
        
        // Selection
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
                // Only memo and link types react to a click.
                switch (type) {
                    case TYPE_MEMO:
                        Intent itemIntent = new Intent(ListXMLActivity.this, ItemXMLActivity.class);
                        // The id is parsed as an integer, so every memo item's id must be numeric
                        // text.
                        itemIntent.putExtra("id", Integer.parseInt(map.get("id")));
                        itemIntent.putExtra("type", ListXMLActivity.TYPE_MEMO);
                        startActivity(itemIntent);
                        break;
                    case TYPE_LINKS:
                        // Open Url
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("link")));
                        startActivity(browserIntent);
                        break;
                }
            }
        });
    }
    
    /**
     * Fill items to list
     */
    protected void addElements() {
    	
        // This stays 0 for any type other than memo or links.
        int fileId = 0;
        switch (type) {
            case TYPE_MEMO:
                fileId = R.raw.memo;
                break;
            case TYPE_LINKS:
                fileId = R.raw.links;
                break;
        }
        String xmlContent = Common.readRawTextFile(this, fileId);
        Document doc = XMLfunctions.XMLfromString(xmlContent);
        
        int numResults = XMLfunctions.numResults(doc);
        // finish() only requests closing the screen, so the code below still runs during this
        // call.
        if (numResults <= 0) {
            Toast.makeText(this, R.string.toast_notfound, Toast.LENGTH_LONG).show();
            finish();
        }
        
        // Each item element becomes one row, in document order. Child values are read by tag name.
        NodeList nodes = doc.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Element e = (Element) nodes.item(i);
            map.put("id", XMLfunctions.getValue(e, "id"));
            map.put("title", XMLfunctions.getValue(e, "title"));
            map.put("title_advanced", XMLfunctions.getValue(e, "title_advanced"));
            
            if (type == TYPE_LINKS) {
                map.put("link", XMLfunctions.getValue(e, "link"));
            }
            
            try {
                // Links all share the "mushroom_block" icon. Memo rows use "info_icon_<icon>".
                map.put("img", String.valueOf(getResources().getIdentifier("drawable/" + (type == TYPE_LINKS ? "mushroom_block" : "info_icon_" + XMLfunctions.getValue(e, "icon")), "drawable", getPackageName())));
            } catch (Exception e2) {
                
            }
            listItem.add(map);
        }
    }
}
