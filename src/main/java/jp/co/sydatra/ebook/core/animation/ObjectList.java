/*
 * Growable list over an array whose runtime component type is the class given to the constructor.
 * add and insert grow that array by copying. removeAt shifts the tail left and clear empties the
 * used slots. getElements exposes the live backing array, unused trailing slots included.
 */
package jp.co.sydatra.ebook.core.animation;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ObjectList<E> {
  /**
   * Slots from index size onward are kept null by removeAt and clear.
   */
  private Object[] elements; 
  private int size;
  
  public ObjectList(Class<E> type) {
  this(type, 0);
  }
  
  public ObjectList(Class<E> type, int capacity) {
    @SuppressWarnings("unchecked")
    E []items = (E[]) Array.newInstance(type, capacity);
    this.elements = items;
  }
  
  /**
   * A capacity below 6 jumps to 12. Larger ones grow by half, so 8 becomes 12 and 12 becomes 18.
   */
  private static int growCapacity(int n) {
    if (n < 6) {
      return 12;
    } else {
      return (n >> 1) + n;
    }
  }
  
  public Object[] getElements() {
    return elements;
  }
  
  public E removeAt(int index) {
    final int size = this.size;
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException(String.format("Invalid index %d, size is %d", index, size));
    }
    
    final Object[] items = this.elements;
    @SuppressWarnings("unchecked")
    E result = (E) items[index];
    
    final int newSize = this.size - 1;
    // With size 5, removing index 1 moves elements 2 to 4 down one place, and index 4 is then
    // cleared so the array no longer references the moved element.
    System.arraycopy(items, index + 1, items, index, newSize - index);
    items[newSize] = null;
    this.size = newSize;
    return result;
  }
  
  public int getSize() {
    return this.size;
  }

  public void clear() {
    if (this.size > 0) {
      // Only the used prefix is cleared. The capacity is kept for reuse.
      Arrays.fill(this.elements, 0, this.size, null);
      this.size = 0;
    }
  }

  /**
   * Inserts an element at the specified position in this list.
   * @param index the position at which to insert the element.
   * @param element the element to insert.
   */
  public void insert(int index, E element) {
    final int size = this.size;
    // index may equal size, which appends.
    if (index > size || index < 0) {
      throw new IndexOutOfBoundsException(String.format("Invalid index %d, size is %d", index, size));
    }
    
    Object[] items;
    final Object[] oldItems = this.elements;
    if (size < oldItems.length) {
      items = oldItems;
      // When there is room, the tail shifts right by one to open the slot.
      System.arraycopy(items, index, items, index + 1, size - index);
    }
    else {
      Class<?> clazz = oldItems.getClass().getComponentType();
      
      @SuppressWarnings("unchecked")
      Object[] newItems = (Object[]) Array.newInstance(clazz, growCapacity(size));
      items = newItems;
      
      // When growing, the two halves are copied around the gap, so the elements move only once.
      System.arraycopy(oldItems, 0, newItems, 0, index);
      System.arraycopy(oldItems, index, newItems, index + 1, size - index);
      this.elements = newItems;
    }
    
    items[index] = element;
    this.size = size + 1;
  }

  /**
   * Appends the specified element to the end of this list.
   * @param element element to be appended to this list
   * @return {@code true}
   */
  public boolean add(E element) {
    Object[] items = this.elements;
    final int size = this.size;
    // Grows only when the array is full; the method always returns true.
    if (size >= items.length) {
      Class<?> clazz = items.getClass().getComponentType();
      
      @SuppressWarnings("unchecked")
      Object[] newItems = (Object[]) Array.newInstance(clazz, growCapacity(size));
      System.arraycopy(items, 0, newItems, 0, size);
      items = newItems;
      this.elements = items;
    }
    
    items[size] = element;
    ++this.size;
    return true;
  }
}
