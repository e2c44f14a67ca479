/*
 * Converts WakeLockEvent objects to and from a Parcel as tagged fields. The static writer puts
 * each field under a numeric id, between a start marker taken first and a closing call made last.
 * createFromParcel reads headers until the end offset, sends each one by its id to a local
 * variable, and then builds the event from those locals. Fields are matched by id, not by
 * position, so the write order need not match the read order. Each id's type must still agree on
 * both sides. newArray gives the Parcelable machinery typed arrays.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.common.internal.safeparcel.b;

import java.util.ArrayList;
import java.util.List;

public final class h implements Parcelable.Creator {
	   static void a(WakeLockEvent event, Parcel parcel) {
	    int headerStart = b.a(parcel, 20293);
	    b.b(parcel, 1, event.a);
	    b.a(parcel, 2, event.b);
	    b.a(parcel, 4, event.d);
	    b.b(parcel, 5, event.e);
	    List<String> list = event.f;
	    // A null list is not written at all, so the reader keeps its null default for id 6.
	    if (list != null) {
	      int listStart = b.a(parcel, 6);
	      parcel.writeStringList(list);
	      b.b(parcel, listStart);
	    }
	    // Ids are not written in ascending order (11 follows 10), and 3, 7 and 9 are never
	    // written. This is harmless because the reader dispatches by id.
	    b.a(parcel, 8, event.h_2);
	    b.a(parcel, 10, event.j);
	    b.b(parcel, 11, event.c);
	    b.a(parcel, 12, event.g);
	    b.a(parcel, 13, event.k);
	    b.b(parcel, 14, event.i);
	    
	    float floatField15 = event.l;
	    // The float is written by hand: a header for id 15 with size 4, which matches the four
	    // bytes writeFloat adds to a Parcel. The reader's case 15 passes the same 4 before it
	    // calls readFloat.
	    b.a(parcel, 15, 4);
	    parcel.writeFloat(floatField15);
	    
	    b.a(parcel, 16, event.m);
	    // Closes the block begun with headerStart, so it must stay after every field write.
	    b.b(parcel, headerStart);
	  }
	  
	  @Override
	  public final Object[] newArray(int size) {
	    return new WakeLockEvent[size];
	  }
	  
	  @Override
	  public final Object createFromParcel(Parcel parcel) {
	    // Each local holds the value used when its id is absent from the parcel: 0, 0L, 0.0F or
	    // null.
	    float floatField15 = 0.0F;
	    int end = a.a(parcel);
	    int intField1 = 0;
	    long longField2 = 0L;
	    int intField5 = 0;
	    String stringField4 = null;
	    int intField11 = 0;
	    ArrayList<String> stringListField6 = null;
	    String stringField12 = null;
	    long longField8 = 0L;
	    int intField14 = 0;
	    String stringField10 = null;
	    String stringField13 = null;
	    long longField16 = 0L;
	    while (parcel.dataPosition() < end)
	    {
	      int header = parcel.readInt();
	      // Only the low 16 bits of the header pick the case. For example, a header of 0x0001000C
	      // selects case 12.
	      switch (0xFFFF & header)
	      {
	      default: 
	        // Ids with no case here, such as 3, 7 and 9, are handed to a.b together with their
	        // header.
	        a.b(parcel, header);
	        break;
	      case 1: 
	        intField1 = a.d(parcel, header);
	        break;
	      case 2: 
	        longField2 = a.f(parcel, header);
	        break;
	      case 4: 
	        stringField4 = a.g(parcel, header);
	        break;
	      case 5: 
	        intField5 = a.d(parcel, header);
	        break;
	      case 6: 
	        int size = a.a(parcel, header);
	        int start = parcel.dataPosition();
	        // A zero size gives a null list, the same as an absent id 6. Otherwise the list is
	        // read and the position is set to start plus size, so the next header is read at the
	        // field's declared end.
	        if (size == 0)
	        {
	          stringListField6 = null;
	        }
	        else
	        {
	          stringListField6 = parcel.createStringArrayList();
	          parcel.setDataPosition(size + start);
	        }
	        break;
	      case 8: 
	        longField8 = a.f(parcel, header);
	        break;
	      case 10: 
	        stringField10 = a.g(parcel, header);
	        break;
	      case 11: 
	        intField11 = a.d(parcel, header);
	        break;
	      case 12: 
	        stringField12 = a.g(parcel, header);
	        break;
	      case 13: 
	        stringField13 = a.g(parcel, header);
	        break;
	      case 14: 
	        intField14 = a.d(parcel, header);
	        break;
	      case 15: 
	        a.a(parcel, header, 4);
	        floatField15 = parcel.readFloat();
	        break;
	      case 16: 
	        longField16 = a.f(parcel, header);
	      }
	    }
	    // Stopping anywhere other than exactly at end throws a.a_2 with the end offset, instead of
	    // returning a partly read event.
	    if (parcel.dataPosition() != end) {
	      throw new a.a_2("Overread allowed size end=" + end, parcel);
	    }
	    // The argument order is not id order: ids 1, 2, 11, 4, 5, 6, 12, 8, 14, 10, 13, 15, 16.
	    // Swapping two arguments of the same type would still compile but would mix up the fields.
	    return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringListField6, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16);
	  }
	}
