package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.identity.Identifier;
import com.lorriren.asi.def.identity.NamedObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Maps each name to a list of strings. put replaces the list with a one-value list, while add
 * appends to it.
 */
public class MetaStrings extends NamedValueMap<List<String>> implements Identifier
{

    /**
     * Return all keys defined in MetaStrings
     */
    public Set<NamedObject> getKeys()
    {
        return map.keySet();
    }

    /**
     * Put new key-value pair into MetaStrings. If such key
     * has been defined in MetaStrings previously, its
     * values are replaced by a new set holding only this value.
     */
    public void put(NamedObject key, String val)
    {
        // Any old list is dropped, so after put the key holds exactly one value.
        if (map.containsKey(key))
        {
            map.remove(key);
        }

        //add this value into newly-created value set
        List<String> tmpList = new LinkedList<String>();
        tmpList.add(val);
        map.put(key, tmpList);
    }

    /**
     * Add new key-value pair into MetaStrings. If such a key has
     * been defined in MetaStrings, this pair will be
     * added to the set.
     */
    public void add(NamedObject key, String val)
    {
        if (!map.containsKey(key))
        {
            this.put(key, val);
        }
        else
        {
            // Appends in place to the list already stored for the key.
            this.get(key).add(val);
        }
    }

    @Override
    public List<String> get(NamedObject key)
    {
        return map.get(key);
    }

    /**
     * Returns the first value, or null if the key is absent. Lists made by put always hold at
     * least one value.
     */
    public String getSingle(NamedObject key)
    {
        if (!this.map.containsKey(key))
        {
            return null;
        }

        return this.map.get(key).get(0);
    }

    /**
     * Stores null when the map is empty.
     */
    @Override
    public void serialize(PropertyMap map)
    {
        //serialized key value pair set
        String[] serialStr = (String[]) this.serializeToRet();
        map.setProperty(
                Property.META_STRINGS,
                serialStr);
    }

    /**
     * Each key becomes one string, its name followed by its values, all joined by commas: key
     * "args" with ["-a", "-b"] gives "args,-a,-b". Entry order follows HashMap iteration. Returns
     * null when the map is empty.
     */
    @Override
    public Object serializeToRet()
    {

        //serialized key value pair set
        if (this.map != null && !this.map.isEmpty())
        {
            //initialize records
            String[] entries = new String[map.size()];
            int idx = 0;

            //create records
            for (NamedObject key : this.map.keySet())
            {
                List<String> valList = map.get(key);
                StringBuilder sb = new StringBuilder();
                sb.append(key.getName());
                for (String val : valList)
                {
                    //add val here
                    sb.append(",").append(val);
                }

                entries[idx++] = sb.toString();
            }
            return entries;
        }

        return null;
    }
}
