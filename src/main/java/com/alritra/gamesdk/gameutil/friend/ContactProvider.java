/*
 * Reads the device contact list into ContactInfo objects and can also insert a sample contact.
 * getContactInfos walks aggregated contacts and fetches phone numbers for each contact id.
 * getContactInfos2 walks raw contacts and reads name and phone rows from the data table. Both keep
 * only entries with a non-empty phone number, use the number as the name when the name is empty,
 * and return an empty list when the resolver or the first cursor is null. Any other exception,
 * including a missing contacts permission, propagates to the caller.
 */
package com.alritra.gamesdk.gameutil.friend;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class ContactProvider {

	/**
	 * Used only by testWrite; getContactInfos2 declares local copies with the same values.
	 */
	private static  Uri rawContactsUri = Uri.parse("content://com.android.contacts/raw_contacts");
	private static  Uri  dataUri = Uri.parse("content://com.android.contacts/data");
	public static List<ContactInfo> getContactInfos(Context c) throws Exception {
		SDKLog.d("alritra", "getContactInfos...");
		List<ContactInfo> lst = new ArrayList<ContactInfo>();
        ContentResolver cres =c.getContentResolver();
        
        if (cres == null)
        {
        	SDKLog.d("alritra", "getContactInfos failed, resolver is null");
        	return lst;
        }
        
        Cursor cursor = cres.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cursor == null)
        {
        	SDKLog.d("alritra", "getContactInfos failed, cursor is null");
        	return lst;
        }

        // Each contact costs an extra Contacts query, plus a phone query when it has a number, so
        // the run time grows with the size of the contact list.
        while (cursor.moveToNext()) {
        	ContactInfo contact= new ContactInfo();
                //这里的名字要在ContactsContract.Contacts这里面找
                int columnIndex=cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name=cursor.getString(columnIndex);
                contact.setName(name);
                Cursor c1=c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,  
                	    null, null, null, null);  
                   c1.moveToFirst();  
                   int ix=c1.getColumnIndex(ContactsContract.Contacts._ID);  
                   /*_ID的列下标取自另一次同样的查询*/  
                   String ContactId = cursor.getString(ix);  
                   
                   c1.close();
                //取出电话
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER holds 0 or 1 as text; contacts with 0 skip the phone query
                // entirely.
                if (Integer.parseInt(hasPhone) > 0) {
                    // The contact id is concatenated into the selection string instead of being
                    // bound as an argument.
                    Cursor phones = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, "contact_id=" + ContactId, null, null);
                    // Each number overwrites the previous one, so only the contact's last phone
                    // number is kept, with spaces removed.
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contact.setPhoneNum(phoneNumber.replace(" ", ""));
                    }
                    phones.close();
                }
                // Contacts still without a number after the phone loop are dropped, e.g. one that
                // has only an email address.
                if (contact.getPhoneNum() != null && contact.getPhoneNum().length() > 0)
                {
					if (TextUtils.isEmpty(contact.name))
					{
						// This fallback gives every returned entry a non-empty name.
						contact.name = contact.phoneNum;
					}

					lst.add(contact);
				}


        }
        cursor.close();
        SDKLog.d("alritra", "getContactInfos return "+lst.size());
		return lst;
	}
	
	
	/**
	 * Returns one entry per raw contact, so a person merged from several accounts can appear more
	 * than once.
	 */
	public static List<ContactInfo> getContactInfos2(Context c) throws Exception {
		SDKLog.d("alritra", "getContactInfos...");
		List<ContactInfo> lst = new ArrayList<ContactInfo>();
		ContentResolver resolver = c.getContentResolver();
		
		if (resolver == null)
        {
        	SDKLog.d("alritra", "getContactInfos failed, resolver is null");
        	return lst;
        }
		
        // 获取手机联系人  
        Uri rawContactsUri = Uri.parse("content://com.android.contacts/raw_contacts");  
        Uri dataUri = Uri.parse("content://com.android.contacts/data");  
      
        // Only _id is projected; each id drives one data-table query below.
        Cursor rawContactsCursor = resolver.query(rawContactsUri, new String[] { "_id" }, null, null, null);  
        if (rawContactsCursor == null)
        {
        	SDKLog.d("alritra", "getContactInfos failed, resolver is null");
        	return lst;
        }
        else if(rawContactsCursor.moveToFirst()) {  
            // 查询联系人数据  
            do {  
                // Column 0 is the _id from the projection above.
                String contactId = rawContactsCursor.getString(0);  
      
                if (contactId != null) {  
                    ContactInfo contact = new ContactInfo();  
                    // 根据raw_contact_id查询data表  
                    Cursor cursor = resolver.query(dataUri, new String[] { "mimetype", "data1" }, "raw_contact_id=?",  
                            new String[] { contactId }, null);  
                    // A null data cursor skips this raw contact without adding it.
                    if (cursor != null) {  
                        // 取得电话号码和姓名 
                        while (cursor.moveToNext()) {  
                            // data1 holds the mimetype column and data2 holds the data1 column,
                            // following the projection order.
                            String data1 = cursor.getString(0);  
                            String data2 = cursor.getString(1);  
                            // Name rows set the name and phone rows set the number. A later phone
                            // row replaces an earlier one, and any other mimetype is ignored.
                            if ("vnd.android.cursor.item/name".equals(data1)) {  
                                contact.setName(data2);  
                            } else if ("vnd.android.cursor.item/phone_v2".equals(data1)) {  
                                contact.setPhoneNum(data2.replace(" ", ""));  
                            }  
                        }
                        SDKLog.d("AlriTra", "contact name = " + contact.name +"---phoneNum =" +contact.phoneNum +"--pinyin="+contact.pinyin);
                        
                        if (!TextUtils.isEmpty(contact.phoneNum))
						{
							if (TextUtils.isEmpty(contact.name))
							{
								contact.name = contact.phoneNum;
							}
							lst.add(contact);
						}


						cursor.close();

                    }  
      
                }

            } while (rawContactsCursor.moveToNext());  
            // Closed here and on the empty path; the null case returned earlier with nothing to
            // close.
            rawContactsCursor.close();  
        }  
        else {
        	SDKLog.d("alritra", "getContactInfos.empty...");
        	rawContactsCursor.close();
		}
      
        SDKLog.d("alritra", "getContactInfos return "+lst.size());
		return lst;

    }

    /**
     * Inserts a raw contact with no values, then reuses one ContentValues for two data rows. The
     * second pair of put calls replaces mimetype and data1 while raw_contact_id carries over,
     * giving a name row and a phone row with a fixed number. The provider needs write access to
     * contacts.
     */
    public static void testWrite(Context ctx, String name) {

        ContentResolver resolver = ctx.getContentResolver();
        // 新建原始联系人
        ContentValues contactValues = new ContentValues();
        Uri contactUri = resolver.insert(rawContactsUri, contactValues);

        // The new raw contact's id is the last path segment of the returned URI.
        long contactId = ContentUris.parseId(contactUri);

        contactValues.put("raw_contact_id", contactId);
        contactValues.put("mimetype", "vnd.android.cursor.item/name");
        contactValues.put("data1", name);

        resolver.insert(dataUri, contactValues);

        contactValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
        contactValues.put("data1", "12345678901");

        resolver.insert(dataUri, contactValues);

        System.out.println("contact add success ---------");
    }
	
}
