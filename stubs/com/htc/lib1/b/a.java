// Stand-in for com.htc.lib1.b.a (a shortened name in the maker's lib1 contacts library, not in the
// tree): the label of a phone-number type, as the platform gives it.
package com.htc.lib1.b;

import android.content.Context;
import android.provider.ContactsContract;

public class a {
    public static CharSequence a(Context context, int type) {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, null);
    }
}
