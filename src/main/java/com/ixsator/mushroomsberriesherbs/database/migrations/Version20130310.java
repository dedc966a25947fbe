/*
 * Builds the initial database contents. It creates every table described by the EntityManager's
 * repositories, then loads the bundled catalog of mushrooms, berries and herbs from raw XML
 * resources named after each category id. Each item element becomes an Item persisted through the
 * EntityManager, and its harvest tags become Harvest rows linked by the id persist returns. Table
 * creation is committed in its own transaction before any data is loaded.
 */
package com.ixsator.mushroomsberriesherbs.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.XMLfunctions;
import com.ixsator.mushroomsberriesherbs.database.EntityManager;
import com.ixsator.mushroomsberriesherbs.database.EntityRepository;
import com.ixsator.mushroomsberriesherbs.database.Harvest;
import com.ixsator.mushroomsberriesherbs.database.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Version20130310 extends AbstractMigration {

    @Override
    protected void script(EntityManager em, SQLiteDatabase db) {

        // Schema creation commits on its own, before any XML is read.
        db.beginTransaction();
        for (EntityRepository repository : em.getRepositories()) {
            db.execSQL(repository.getSQLCreateTable());
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Each category id here selects one raw XML file and is stored as the category of every
        // item read from it.
        ArrayList<Integer> fileTypes = new ArrayList<Integer>();
        fileTypes.add(Item.CATEGORY_MUSHROOMS);
        fileTypes.add(Item.CATEGORY_BERRIES);
        fileTypes.add(Item.CATEGORY_HERBS);

        Iterator<Integer> iterator = fileTypes.iterator();

        // Keys are the XML tag names read from each item, and values are the Harvest type codes
        // stored for them.
        HashMap<String, Integer> harvestTypes = new HashMap<String, Integer>();
        harvestTypes.put("start", Harvest.TYPE_START);
        harvestTypes.put("poor", Harvest.TYPE_POOR);
        harvestTypes.put("mass", Harvest.TYPE_MASS);
        harvestTypes.put("end", Harvest.TYPE_END);

        db.beginTransaction();
        while (iterator.hasNext()) {

            int typeId = iterator.next();

            // The resource is looked up by name, so a category id of 2, for example, resolves
            // raw/type_2.
            String xml = Common.readRawTextFile(em.getContext(), em.getContext().getResources().getIdentifier("raw/type_" + typeId, "raw", em.getContext().getPackageName()));

            Document doc = XMLfunctions.XMLfromString(xml);
            int numResults = XMLfunctions.numResults(doc);
            // A file that reports no results adds nothing.
            if (numResults > 0) {
                NodeList nodes = doc.getElementsByTagName("item");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    Item item = new Item();

                    item.setCategoryId(typeId);
                    // id and edibility must be integers; any other value throws
                    // NumberFormatException, and setTransactionSuccessful below is never reached.
                    item.setItemId(Integer.parseInt(XMLfunctions.getValue(e, "id")));
                    item.setEdibilityId(Integer.parseInt(XMLfunctions.getValue(e, "edibility")));
                    item.setTitle(XMLfunctions.getValue(e, "title"));
                    item.setTitleAdvanced(XMLfunctions.getValue(e, "title_advanced"));
                    item.setAdditional(XMLfunctions.getValue(e, "additional"));
                    item.setPrologue(XMLfunctions.getValue(e, "prologue"));
                    item.setText(XMLfunctions.getValue(e, "text"));
                    item.setNotes("");

                    // The id persist returns becomes the itemId of every Harvest row built from
                    // this element.
                    int itemId = em.persist(item, db);

                    // Harvest periods are listed as "month-decade" pairs separated by commas
                    for (String harvestType : harvestTypes.keySet()) {
                        // HashMap key order is unspecified, so harvest types are inserted in no
                        // fixed order; an empty value means the item has no period of that type.
                        String str = XMLfunctions.getValue(e, harvestType);
                        if (str.length() > 0) {
                            // Spaces around the commas are dropped, so "5-2, 6-1" yields "5-2" and
                            // "6-1".
                            List<String> items = Arrays.asList(str.split("\\s*,\\s*"));

                            for (int k = 0; k < items.size(); k++) {
                                List<String> itemsMD = Arrays.asList(items.get(k).split("\\s*-\\s*"));

                                Harvest harvest = new Harvest();
                                harvest.setItemId(itemId);
                                harvest.setType(harvestTypes.get(harvestType));
                                // Months in the XML start at 1 and are stored from 0, so "5-2"
                                // stores month 4.
                                harvest.setMonth(Integer.parseInt(itemsMD.get(0)) - 1);
                                harvest.setDecade(Integer.parseInt(itemsMD.get(1)));
                                // Decade d spans days 10d-9 to 10d+1; for example, decade 2 gives
                                // days 11 to 21, and decade 3 gives days 21 to 31.
                                harvest.setDayMin((Integer.parseInt(itemsMD.get(1)) * 10) - 9);
                                harvest.setDayMax((Integer.parseInt(itemsMD.get(1)) * 10) + 1);

                                em.persist(harvest, db);
                            }
                        }
                    }
                }
            }
        }
        // Commits the items and harvests from all three files together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
