/*
 * Keeps a serializable list of AdvertiseInfo entries that are matched by ad id, ignoring case. It
 * offers add, remove-first-match, replace-or-append and lookup operations.
 */
package com.lenovo.game.advertise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseList implements Serializable {

    public List<AdvertiseInfo> adlist= new ArrayList<AdvertiseInfo>() ;
    public void AddAdvertiseItem(AdvertiseInfo adinfo)
    {
        if((adlist!=null)&&(adinfo!=null))
            adlist.add(adinfo);
    }

    public void RemoveAdvertiseItem(String adword)
    {
        if((adlist==null)||(adlist.size()<=0)) return;

        for(int i=0;i<adlist.size();i++){
            AdvertiseInfo temp = adlist.get(i);
            if(temp!=null)
            {
                // Only the first entry whose id matches is removed; later duplicates stay in the
                // list.
                if(temp.getAdId().compareToIgnoreCase(adword)==0)
                {
                    adlist.remove(i);
                    return;
                }
            }
        }
    }
    public void UpdateAdvertiseItem(String adword,AdvertiseInfo adinfo)
    {
        if(adlist==null) return;

        for(int i=0;i<adlist.size();i++){
            AdvertiseInfo temp = adlist.get(i);
            if(temp!=null)
            {
                if(temp.getAdId().compareToIgnoreCase(adword)==0)
                {
                    // A replaced entry moves to the end of the list instead of keeping its old
                    // position.
                    adlist.remove(i);
                    adlist.add(adinfo);
                    return;
                }
            }
        }
        // When no id matches, adinfo is appended, so this method also inserts.
        adlist.add(adinfo);
    }

    public AdvertiseInfo getAdvertiseItem(String adword)
    {
        if((adlist==null)||(adlist.size()<=0)) return null;

        // Entries with a null id are skipped, and null is returned when nothing matches.
        for(AdvertiseInfo af: adlist)
        {
            if(af!=null&&af.getAdId()!=null)
            {
                if(af.getAdId().compareToIgnoreCase(adword)==0)
                {
                    return af;
                }
            }
        }
        return null;
    }





}
