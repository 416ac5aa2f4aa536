package com.c3d.gui.binding;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// The TagSet class keeps the associations between tags and objects
// in both directions.
public class TagSet {
    /**
     * Invariant: a tag is in object2tags_ for obj exactly when obj is in tag2objects_ for that
     * tag, and no empty vector is kept. Keys compare with equals and hashCode, so boxed ids match
     * by value and DrawObjects match by id. A null tag or object makes Hashtable throw.
     */
    private Hashtable tag2objects_ = new Hashtable();
    private Hashtable object2tags_ = new Hashtable();

    // Associate the given Tag with the given object, returning true
    // if a tag was added.  If the tag already exists, then a value of
    // 'false' is returned.
    public boolean addTag(Object tag, Object obj) {
        // Returns false on a duplicate pair and leaves both maps unchanged.
        Vector v = (Vector)object2tags_.get(obj);
        if (v == null) {
            // This is the first tag associated with the object.
            v = new Vector();
            v.addElement(tag);
            object2tags_.put(obj, v);
            recordTag2Object_(tag, obj);
            return true;
        } else {
            if (v.contains(tag))
                return false;
            v.addElement(tag);
            recordTag2Object_(tag, obj);
            return true;
        }
    }

    // This function clears all of the tags associated with the given
    // object.
    public void clearObject(Object obj) {
        // Goes through delTag so that both directions are updated together. It walks a copy, as
        // delTag removes from the object's vector.
        Vector v = (Vector)object2tags_.get(obj);
        if (v != null) {
            Enumeration e = ((Vector)v.clone()).elements();
            while (e.hasMoreElements()) {
                delTag(e.nextElement(), obj);
            }
        }
    }

    // This function removes the association between the specified tag
    // and 'obj', returning true if the association existed before the
    // delete operation and false otherwise.
    public boolean delTag(Object tag, Object obj) {
        Vector v = (Vector)object2tags_.get(obj);
        if (v == null) {
            // obj was not associate with any tags.
            return false;
        } else if (v.contains(tag)) {
            v.removeElement(tag);
            // Empty vectors are dropped, so a missing key always means no tags.
            if (v.isEmpty())
                object2tags_.remove(obj);
            deleteTag2Object_(tag, obj);
            return true;
        } else {
            // obj was not associate with tag.
            return false;
        }
    }

    private boolean deleteTag2Object_(Object tag, Object obj) {
        Vector v = (Vector)tag2objects_.get(tag);
        if (v == null) {
            // should never happen...
            return false;
        }
        if (v.contains(obj)) {
            v.removeElement(obj);
            if (v.isEmpty())
                tag2objects_.remove(tag);
            return true;
        } else {
            // should never happen  ....
            return false;
        }
    }
    // This function returns an Enumeration which generates all
    // objects associated with the tag.
    public Enumeration enumerateObjects(Object tag) {
        // The enumeration reads the stored vector directly, so changing the tags of this key while
        // iterating changes what it yields.
        Vector v = (Vector)tag2objects_.get(tag);
        if (v == null) {
            // Return an empty enumeration...
            return new Enumeration() {
                public boolean hasMoreElements() {
                    return false;
                }
                public Object nextElement() {
                    return null;
                }
            };
        } else {
            return v.elements();
        }
    }

    // This function returns an Enumeration generating all tags which are
    // attached to the given object.
    public Enumeration enumerateTags(Object obj) {
        Vector v = (Vector)object2tags_.get(obj);
        if (v == null) {
            // Return an empty enumeration
            return new Enumeration() {
                public boolean hasMoreElements() {
                    return false;
                }
                public Object nextElement() {
                    return null;
                }
            };
        } else {
            return v.elements();
        }
    }


    // Return true if the object is associated with the specified tag.
    public boolean hasTag(Object tag, Object obj) {
        // Tags compare with equals, so a boxed id matches any Integer of the same value.
        Vector v = (Vector)object2tags_.get(obj);
        if (v != null) {
            return v.contains(tag);
        } else {
            return false;
        }
    }

    /**
     * Returns false when the pair is already recorded.
     */
    private boolean recordTag2Object_(Object tag, Object obj) {
        Vector v = (Vector)tag2objects_.get(tag);
        if (v == null) {
            // There is no vector mapping tag to a set of
            // objects, so make a new one.
            v = new Vector();
            v.addElement(obj);
            tag2objects_.put(tag, v);
            return true;
        } else {
            if (v.contains(obj)) 
                return false;
            v.addElement(obj);
            return true;
        }
    }
}
