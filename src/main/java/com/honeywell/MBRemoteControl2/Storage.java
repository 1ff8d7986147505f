/*
 * Saves one Info object to an app-private file with Java serialization and reads it back. read
 * uses a custom ObjectInputStream: when a stored class's serialVersionUID differs from that of the
 * loaded class, it substitutes the local descriptor, so the stream is read against the current
 * class instead of failing on the mismatch. Both methods catch exceptions. write reports success
 * as a boolean, and read returns null on failure or when the file holds something other than an
 * Info.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

//=================================================== //
//This class implements storage of data.				//	
//The stored Info object is written and read through Java serialization.
//=================================================== //

public final class Storage implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public class MyObjectReader extends ObjectInputStream 
	{
		public MyObjectReader(InputStream in)  throws IOException
		{
			super(in);
		}
	 
		@Override
		protected ObjectStreamClass readClassDescriptor()	throws IOException,       ClassNotFoundException 
		{
			ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
	 
			Class<?> localClass = Class.forName(resultClassDescriptor.getName());
			if (localClass == null) {
				System.out.println("No local class for " + resultClassDescriptor.getName());
				return resultClassDescriptor;
			}
			// lookup returns null for a class that is not serializable; the stream's own
			// descriptor is then kept.
			ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
			if (localClassDescriptor == null)
			{
				return resultClassDescriptor;
			} 
			else 
			{				
				long localSUID = localClassDescriptor.getSerialVersionUID();
				long streamSUID = resultClassDescriptor.getSerialVersionUID();
				if (streamSUID != localSUID) 
				{
					// check for serialVersionUID mismatch.
					System.out.println("SUID found: " + streamSUID);
					System.out.println("SUID expected: " + localSUID);
					// Returning the local descriptor makes the stream accept the current
					// serialVersionUID, so stored fields are matched by name against the local
					// class.
					resultClassDescriptor = localClassDescriptor;
					// Use local class descriptor for deserialization
				}
			}
			return resultClassDescriptor;
		}
	}
	
	// Write something to the file in the filesystem	
	public boolean write(String name, Info storeObject, Context context) 
	{
		boolean ret = false;
		try 
		{
			// MODE_PRIVATE replaces any existing file of that name; ret stays false unless every
			// step finishes.
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(storeObject);
			os.close();
			ret = true;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public Info read(String name, Context context)
	{
		Info storeObject = null;
		// try-with-resources closes the file even when building the object stream or reading
		// fails.
		try (FileInputStream fis = context.openFileInput(name))
		{
			MyObjectReader is = new MyObjectReader(fis);
			Object object = is.readObject();
			is.close();
			// Any other result, including a stored null, leaves the return value null.
			if (object instanceof Info)
			{
				storeObject = (Info) object;				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return storeObject;
	}

}
