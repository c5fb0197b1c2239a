/*
 * Keeps non-null objects in an array that grows on demand, with size counting the filled slots;
 * get returns null for any index outside 0 to size-1.
 */
package unnamed;

public final class ObjectList
{
	private Object pool[];
	public int size;
	
	public ObjectList()
	{
		this(10);
	}
	
	private ObjectList(int i)
	{
		pool = new Object[i];
	}
	
	public final void add(Object t)
	{
		if (t == null)
			return;
		
		// Adding the 11th item to a full 10-slot pool doubles it to 20 slots.
		grow(size+1);
		pool[size++] = t;
	}
	
	private void grow(int i)
	{
		int step = pool.length;
		
		if (i > step)
		{
			Object[] old;
			
			old = pool;
			
			step = pool.length*2;
			
			if (step < i)
				step = i;
			
			pool = new Object[step];
			
			System.arraycopy(old, 0, pool, 0, size);
		}
	}
	
	public final void clear()
	{
		for (int i = 0; i < pool.length; i++)
			pool[i] = null;
		
		pool = new Object[10];
		System.gc();
		size = 0;
	}
	
	public final Object get(int i)
	{
		if (i < 0 || i >= size)
			return null;
		
		return pool[i];
	}
	
	public final int indexOf(Object t)
	{
		for (int i = 0; i < size; i++)
			if (pool[i].equals(t))
				return i;
		
		return -1;
	}
}
