/*
 * A raw Stack type marked Serializable, for use where that interface is required.
 */
package jp.co.ixvano.ebook.util;

import java.io.Serializable;
import java.util.Stack;

public class SerializableStack extends Stack implements Serializable {

}
