/*
 * Writes a TypeAwardItemBean to a Parcel and reads it back through CREATOR, checking that its
 * time, type and subIndex survive.
 */
package com.tormerio.inputmethod.feature.typeaward;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeAwardItemBeanTest {

    @Test
    public void survivesParcelRoundTrip() {
        TypeAwardItemBean bean = new TypeAwardItemBean(1234567890123L, "coupon", 3);
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads the fields from where writeToParcel began writing
        // them.
        parcel.setDataPosition(0);

        TypeAwardItemBean read = TypeAwardItemBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1234567890123L, read.time);
        assertEquals("coupon", read.type);
        assertEquals(3, read.subIndex);
    }
}
