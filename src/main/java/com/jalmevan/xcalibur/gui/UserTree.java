package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.recognition.DbUserProfile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.speech.recognition.SpeakerProfile;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JTree over a Model of speaker profiles in which groups are the nodes that allow children and
 * speakers are leaves. It tracks one current speaker node, which is either a node already in the
 * tree or a transient node inserted under a parent and taken out again when another node becomes
 * current. Selection is limited to one path.
 */
public class UserTree extends JTree {

   /**
    * Shared by every tree. paintIcon draws red for a speaker that is not current, yellow for a
    * transient current speaker and green for a non-transient current one.
    */
   private static SpeakerIcon activeSpeakerIcon_   = new SpeakerIcon(true, false);
   private static SpeakerIcon inactiveSpeakerIcon_ = new SpeakerIcon(false, false);
   private static SpeakerIcon transientSpeakerIcon_ = new SpeakerIcon(true, true);
   
   /**
    * Lower bound for the preferred viewport width. The one-argument constructor leaves it at 0, so
    * getPreferredScrollableViewportSize keeps the default width unless a caller sets it.
    */
   private int minPrefWidth_;

   /**
    * The Model is built from the manager's known speakers before any of the view settings below
    * are applied.
    */
   public UserTree(SpeakerManager manager) {
      super(new Model(manager));

      setCellRenderer(new CellRenderer());
      setShowsRootHandles(true);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      setAutoscrolls(true);
   }

   public UserTree(SpeakerManager manager, int minPrefWidth, int visibleRows) {
      this(manager);
      
      minPrefWidth_ = minPrefWidth;
      
      // The visible row count sets the height part of the preferred scrollable viewport size.
      setVisibleRowCount(visibleRows);
   }

   
   /**
    * Null-safe: a click outside any row yields a null path, and that becomes a null node.
    */
   private Node getNode(TreePath tp) {
      return (tp != null) ? (Node)tp.getLastPathComponent() : null;
   }
   
   /**
    * Only acts when the node is selected. It tries the next node in preorder after the node's
    * subtree, then the previous one, then the parent.
    */
   private void moveSelectionFrom(Node node) {
      if (node != null && node == getSelectedNode()) {
         // getLastLeaf returns the node itself for a leaf, so for a group the next node in
         // preorder is the first one outside its subtree. Selection therefore never lands on a
         // child that is removed with it.
         Node n = (Node)node.getLastLeaf().getNextNode();
         if (n == null) {
            // The previous node in preorder comes before the node's subtree, so it also survives
            // the removal. It is null only for the root.
            n = (Node)node.getPreviousNode();
            if (n == null)
               n = node.getParentNode();
         }
         
         setSelectedNode(n);
      }
   }
   
   /**
    * Runs before the transient node is removed by Model.setCurrentNode. If that node is selected,
    * selection moves to its parent so it is not left on a node that is leaving the tree.
    */
   private void moveSelectionFromTransient() {
      if (getUserTreeModel().isCurrentNodeTransient()) {
         Node n = getUserTreeModel().getCurrentNode();
         if (n == getSelectedNode())
            setSelectedNode(n.getParentNode());
      }
   }
   
   /**
    * getPathBounds returns null when the node's row is not shown, for example under a collapsed
    * group. Then nothing is repainted.
    */
   private void repaintNode(Node node) {
      Rectangle r = getPathBounds(new TreePath(node.getPath()));
      if (r != null) {
         repaint(r.x, r.y, r.width, r.height);
      }
   }
   
   /**
    * Skips setSelectionPath when the path is already selected, so no selection event fires again.
    * The node is still returned in that case.
    */
   private Node select(TreePath tp) {
      if (tp == null)
         return null;
      
      if (!isPathSelected(tp))
         setSelectionPath(tp);
      
      return (Node)tp.getLastPathComponent();
   }
   
   /**
    * The node goes in at its collator-sorted position among its siblings, and then its group is
    * expanded so it is visible.
    */
   public void addNode(Node node, Node parent) {
      getUserTreeModel().insertNodeInto(node, parent, getUserTreeModel().getInsertIndex(node, parent));
      expandPathToNode(node);
   }
   
   /**
    * The order matters here. Selection first leaves any old transient node, then the model removes
    * that node and inserts the new one, and only then can the selection follow from a selected
    * parent onto the new transient node.
    */
   public void addTransientCurrentNode(Node currentNode, Node parent) {
      if (parent == null)
         throw new IllegalArgumentException("No parent for transient node");
      
      moveSelectionFromTransient();
      
      getUserTreeModel().setCurrentNode(currentNode, parent);
      expandPathToNode(currentNode);
      
      if (parent == getSelectedNode()) {
         setSelectedNode(currentNode);
      }
   }
   
   /**
    * A group expands itself and a speaker expands its parent group. The root is created as a
    * group, so a leaf that is in the tree always has a parent to expand.
    */
   public void expandPathToNode(Node node) {
      Node n = node.isGroup() ? node : node.getParentNode();
      expandPath(new TreePath(n.getPath()));
   }
   
   public Node getClosestNodeForLocation(int x, int y) {
      return getNode(getClosestPathForLocation(x, y));
   }

   public Node getCurrentNode() {
      return getUserTreeModel().getCurrentNode();
   }
   
   public int getMinPreferredViewportWidth() {
      return minPrefWidth_;
   }
   
   /**
    * Preorder linear search that returns the first node whose profile key equals the argument, or
    * null. A null key throws a NullPointerException on key.equals.
    */
   public Node getNode(String key) {
      Enumeration nodes = getRootNode().preorderEnumeration();
      while (nodes.hasMoreElements()) {
         Node node = (Node)nodes.nextElement();
         
         if (key.equals(node.getRecord().getProfile().getKey())) {
            return node;
         }
      }
   
      return null;
   }
   
   /**
    * Matches by reference, not by equals, so only the exact Record object held by a node is found.
    */
   public Node getNodeFor(UserConfig.Record record) {
      Enumeration nodes = getRootNode().preorderEnumeration();
      while (nodes.hasMoreElements()) {
         Node node = (Node)nodes.nextElement();
         
         if (node.getRecord() == record) {
            return node;
         }
      }
   
      return null;
   }
   
   public Node getNodeForLocation(int x, int y) {
      return getNode(getPathForLocation(x, y));
   }
   
   /**
    * Only widens the preferred size. For example, a default width of 120 with a minimum of 200
    * gives 200 and keeps the default height; a default of 250 is returned unchanged.
    */
   public Dimension getPreferredScrollableViewportSize() {
      Dimension psize = super.getPreferredScrollableViewportSize();
      
      int minpw = getMinPreferredViewportWidth();
      return (psize.width < minpw)
         ? new Dimension(minpw, psize.height) 
         : psize;
   }

   public Node getRootNode() {
      return getUserTreeModel().getRootNode();
   }
   
   /**
    * Returns null when nothing is selected.
    */
   public Node getSelectedNode() {
      return (Node)getLastSelectedPathComponent();
   }
   
   public Model getUserTreeModel() {
      return (Model)getModel();
   }
   
   public boolean isCurrentNodeTransient() {
      return getUserTreeModel().isCurrentNodeTransient();
   }
   
   public void nodeChanged(Node node) {
      getUserTreeModel().nodeChanged(node);
   }
   
   /**
    * Selection is moved while the node is still attached, because moveSelectionFrom needs its
    * preorder neighbours.
    */
   public void removeNode(Node node) {
      moveSelectionFrom(node);
      
      getUserTreeModel().removeNodeFromParent(node);
   }
   
   /**
    * Uses the nearest row even when the point lies below or beside every row. It returns null only
    * when no path is found.
    */
   public Node selectClosestNodeForLocation(int x, int y) {
      return select(getClosestPathForLocation(x, y));
   }
   
   /**
    * Needs the point to be on a row's bounds. Otherwise nothing is selected and null is returned.
    */
   public Node selectNodeForLocation(int x, int y) {
      return select(getPathForLocation(x, y));
   }
   
   /**
    * A null parent makes the node non-transient. An earlier transient current node is removed by
    * the model, after selection has been moved off it.
    */
   public void setCurrentNode(Node node) {
      moveSelectionFromTransient();
      
      getUserTreeModel().setCurrentNode(node, null);
      expandPathToNode(node);   
   }
   
   /**
    * revalidate runs only on a real change, so the enclosing scroll pane lays out again with the
    * new preferred width.
    */
   public void setMinPreferredViewportWidth(int w) {
      if (w != minPrefWidth_) {
         minPrefWidth_ = w;
         revalidate();
      }
   }
   
   /**
    * A null node clears the selection instead of selecting an empty path.
    */
   public void setSelectedNode(Node node) {
      if (node != null)
         setSelectionPath(new TreePath(node.getPath()));
      else
         clearSelection();
   }
   
   /**
    * A read-only view of a Model that shows only group nodes. It listens to the Model and passes
    * each event on to its own listeners after translating the children and indices into group-only
    * positions.
    */
   private final static class GroupModel implements TreeModel, TreeModelListener {

      private Model model_;
      /**
       * Guarded by its own lock. Each event is dispatched over a copy, so listeners can add or
       * remove themselves during dispatch.
       */
      private ArrayList listenerList_ = new ArrayList();

      public GroupModel(Model model) {                
         model_ = model;
         model_.addTreeModelListener(this);
      }

      private ArrayList copyListenerList() {
         synchronized(listenerList_) {
            return (ArrayList)listenerList_.clone();
         }
      }

      /**
       * Re-sources an event to this model with only the group children and their group indices;
       * null when no group child is involved. Removed children are counted where they were.
       */
      private TreeModelEvent groupEvent(TreeModelEvent tme) {
         Object[] children = tme.getChildren();
         // An event without children, such as a change to the root itself, is passed on as it is,
         // with only its source changed to this model.
         if (children == null)
            return new TreeModelEvent(this, tme.getTreePath(), tme.getChildIndices(), children);
         Object parent = tme.getTreePath().getLastPathComponent();
         ArrayList groups = new ArrayList();
         for (int i = 0; i < children.length; i++) {
            if (((Node)children[i]).isGroup())
               groups.add(children[i]);
         }
         // Null makes the callers notify no listener, because only speakers were affected.
         if (groups.isEmpty())
            return null;
         int[] indices = new int[groups.size()];
         int[] all = tme.getChildIndices();
         for (int i = 0, n = 0; i < children.length; i++) {
            if (!((Node)children[i]).isGroup())
               continue;
            if (model_.getIndexOfChild(parent, children[i]) >= 0) {
               // The child is still in the model, so its group index is computed directly.
               indices[n++] = getIndexOfChild(parent, children[i]);
               continue;
            }
            // A removed group: the groups removed before it, and those still left before its old
            // place (all[i] - i children, as the indices ascend).
            indices[n] = n;
            // For example, if groups at old indices 1 and 3 are removed and old index 0 is a
            // group, the second one starts at n = 1. It then scans all[1] - 1 = 2 remaining
            // children, finds one group and ends at 2, which was its old group index.
            for (int j = 0; j < all[i] - i; j++)
               if (((Node)model_.getChild(parent, j)).isGroup())
                  indices[n]++;
            n++;
         }
         return new TreeModelEvent(this, tme.getTreePath(), indices, groups.toArray());
      }

      public void addTreeModelListener(TreeModelListener listener) {
         synchronized(listenerList_) {
            if (!listenerList_.contains(listener))
               listenerList_.add(listener);
         }
      }

      /**
       * Walks the real children and returns the index-th group. It returns null when the parent
       * has fewer groups than that.
       */
      public Object getChild(Object parent, int index) {
         int count = model_.getChildCount(parent);
         int n = -1;
         for (int i = 0; i < count; i++) {
            Node child = (Node)model_.getChild(parent, i);
            if (child.isGroup() && ++n == index)
               return child;
         }
         return null;
      }

      /**
       * Counts only group children, so speakers never appear in this view.
       */
      public int getChildCount(Object parent) {
         int count = model_.getChildCount(parent);
         int n = 0;
         for (int i = 0; i < count; i++) {
            if (((Node)model_.getChild(parent, i)).isGroup())
               n++;
         }
         return n;
      }

      /**
       * Counts groups up to and including the child, which gives the group index of a group child.
       * For example, children [g1, speaker, g2] give 1 for g2. For a speaker child the result is
       * not a group position.
       */
      public int getIndexOfChild(Object parent, Object child) {
         int count = model_.getChildCount(parent);
         int n = -1;
         for (int i = 0; i < count; i++) {
            if (((Node)model_.getChild(parent, i)).isGroup())
               n++;
            
            if (model_.getChild(parent, i) == child)
               break;
         }
         return n;
      }

      public Object getRoot() {
         return model_.getRoot();
      }

      /**
       * The Model asks allowsChildren, so an empty group still reports that it is not a leaf.
       */
      public boolean isLeaf(Object node) {
         return model_.isLeaf(node);
      }

      public void removeTreeModelListener(TreeModelListener listener) {
         synchronized(listenerList_) {
            listenerList_.remove(listener);
         }
      }

      /**
       * The copy is taken outside the loop. A failing listener's exception is caught, so the other
       * listeners are still called. The loop does not start when groupEvent returns null.
       */
      public void treeNodesChanged(TreeModelEvent tme) {
         ArrayList listenerList = copyListenerList();

         if (!listenerList.isEmpty()) {
            TreeModelEvent newTme = groupEvent(tme);
            for (int i = 0; newTme != null && i < listenerList.size(); i++) {
               try {
                  ((TreeModelListener)listenerList.get(i)).treeNodesChanged(newTme);
               } catch (Exception e) {}
            }
         }
      }

      public void treeNodesInserted(TreeModelEvent tme) {
         ArrayList listenerList = copyListenerList();

         if (!listenerList.isEmpty()) {
            TreeModelEvent newTme = groupEvent(tme);
            for (int i = 0; newTme != null && i < listenerList.size(); i++) {
               try {
                  ((TreeModelListener)listenerList.get(i)).treeNodesInserted(newTme);
               } catch (Exception e) {}
            }
         }
      }

      public void treeNodesRemoved(TreeModelEvent tme) {
         ArrayList listenerList = copyListenerList();

         if (!listenerList.isEmpty()) {
            TreeModelEvent newTme = groupEvent(tme);
            for (int i = 0; newTme != null && i < listenerList.size(); i++) {
               try {
                  ((TreeModelListener)listenerList.get(i)).treeNodesRemoved(newTme);
               } catch (Exception e) {}
            }
         }
      }

      /**
       * Not filtered, because listeners reload the changed subtree through getChild and
       * getChildCount, which already hide speakers.
       */
      public void treeStructureChanged(TreeModelEvent tme) {
         ArrayList listenerList = copyListenerList();
         if (!listenerList.isEmpty()) {
            TreeModelEvent newTme = new TreeModelEvent(this, tme.getTreePath(), tme.getChildIndices(), tme.getChildren());
            for (int i = 0; i < listenerList.size(); i++)
               ((TreeModelListener)listenerList.get(i)).treeStructureChanged(newTme);
        }
      }

      /**
       * Edits are passed to the full Model unchanged.
       */
      public void valueForPathChanged(TreePath path, Object newValue) {
         model_.valueForPathChanged(path, newValue);
      }
   }
   
   /**
    * A tree for picking a group, built over a GroupModel of the given Model. The root is selected
    * at the start. A left double-click on a row selects that row and passes an action event to the
    * activator returned by Util.getDefaultButtonActivator().
    */
   public static class GroupChooser extends JTree {
      public GroupChooser(Model model) {
         super(new GroupModel(model));
         
         setShowsRootHandles(true);
         getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         
         setSelectionPath(new TreePath(getModel().getRoot()));
         
         addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               if (SwingUtilities.isLeftMouseButton(e)) {
                  if (e.getClickCount() == 2) {
                     TreePath tp = getPathForLocation(e.getX(), e.getY());
                     if (tp != null) {
                        setSelectionPath(tp);
                        Util.getDefaultButtonActivator().actionPerformed(
                           new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
                     }
                  }
               }
            }
         });
      }
      
      /**
       * For a speaker, its parent group is selected, because only groups are shown in this tree.
       */
      public void setSelectedGroup(Node node) {
         if (node == null)
            clearSelection();
         else
            setSelectionPath(new TreePath(((node.isGroup()) ? node : node.getParentNode()).getPath()));
      }
      
      /**
       * Each call wraps this tree in a new JScrollPane. The selected group is returned only when
       * GUIRes.showDialog returns true, and null otherwise.
       */
      public Node showDialog(Component parent, String title) {
         if (GUIRes.showDialog(parent, new JScrollPane(this), title)) {
            return (Node)getLastSelectedPathComponent();
         }
         
         return null;
      }
   }
   
   /**
    * An inner class so that it can read the enclosing tree's current node and transient flag.
    * Records with unsaved changes get a trailing " *", and speakers get a SpeakerIcon while groups
    * keep the default icons.
    */
   public class CellRenderer extends DefaultTreeCellRenderer {

      protected Icon getSpeakerIcon(boolean cur, boolean trans) {
         return (!cur) 
            ? inactiveSpeakerIcon_
            : ((trans) ? transientSpeakerIcon_ : activeSpeakerIcon_);
      }
      
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
         Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
         
         if (value instanceof UserTree.Node) {
            Node node = (Node)value;
            
            // getText already holds the node's toString, which is the profile key, because the
            // superclass set it from the value.
            if (node.getRecord().isModified())
               setText(getText() + " *");
            
            if (!node.isGroup())
               setIcon(getSpeakerIcon(node == getCurrentNode(), isCurrentNodeTransient()));
         }

         return comp;
      }
   }

   /**
    * A 16 by 10 icon made of a square outline in the state colour. Current speakers also get a
    * black polyline drawn through the two coordinate arrays.
    */
   private static final class SpeakerIcon implements Icon {
      private boolean currentSpeaker_;
      private boolean transientSpeaker_;

      private static int xcoords[] = new int[] {10, 8, 7, 5, 5, 7, 8, 10, 12};
      private static int ycoords[] = new int[] {2, 4, 7, 4, 5, 8, 5, 2, 0};

      SpeakerIcon(boolean cur, boolean trans) {
         currentSpeaker_ = cur;
         transientSpeaker_ = trans;
      }

      public int getIconHeight() {
         return 10;
      }

      public int getIconWidth() {
         return 16;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         Color saveColor = g.getColor();
         g.setColor(!currentSpeaker_ ? Color.red : (transientSpeaker_ ? Color.yellow : Color.green));
         
         // Translating lets the shapes use icon-local coordinates. Both the translation and the
         // colour are undone below, so the Graphics is left as it was found.
         g.translate(x, y);

         g.drawRect(3,0,9,9);

         if (currentSpeaker_) {
            g.setColor(Color.black);
            g.drawPolyline(xcoords, ycoords, xcoords.length);
         }
         g.translate(-x, -y);
         g.setColor(saveColor);
      }
   }
   
   /**
    * The user object is a UserConfig.Record. Group status is fixed at construction from the
    * profile and stored as allowsChildren, so isGroup cannot change later. The private constructor
    * makes a group with no record, used only for the Model's root, whose record is set later.
    */
   public final static class Node extends DefaultMutableTreeNode {

      private Node() {
         super(null, true);
      }

      public Node(UserConfig.Record record) {
         super(record, record.getProfile().isGroup());
      }
      
      public Node getChildNode(int index) {
         return (Node)getChildAt(index);
      }

      public Node getParentNode() {
         return (Node)getParent();
      }
      
      public UserConfig.Record getRecord() {
         return (UserConfig.Record)getUserObject();
      }
      
      public boolean isGroup() {
         return getAllowsChildren();
      }

      /**
       * The default renderer uses this as the row label, so the label is the profile key.
       */
      public String toString() {
         return getRecord().getProfile().getKey();
      }
   }

   /**
    * Builds the node tree from the manager's known speakers and keeps the current node together
    * with a flag saying whether it was inserted transiently.
    */
   public final static class Model extends DefaultTreeModel {
      
      private boolean transient_;
      private Node currentNode_;
      
      public Model(SpeakerManager manager) {
         super(new Node(), true);
         
         SpeakerProfile[] profiles = manager.listKnownSpeakers(true);
         SpeakerProfile currentProfile = manager.getCurrentSpeaker();
         
         // The map links each profile key to its node so children can find their parent group.
         // needParents holds nodes whose parent had not been seen yet, because profiles can come
         // in any order.
         HashMap map = new HashMap(profiles.length);
         HashSet needParents = new HashSet(profiles.length);
         
         String id;
         Node node;
         
         UserConfig.Record record;
         
         for (int i = 0; i < profiles.length; i++) {
            DbUserProfile profile = manager.getRecordFor(profiles[i]);

            if (map.containsKey(profile.getKey()))
               throw new IllegalArgumentException("Duplicate profile IDs");
            
            record = new UserConfig.Record(profile);

            // A profile without a parent group gives its record to the existing root node instead
            // of getting a node of its own.
            if ((id = profile.getParentGroup()) == null) {
               // a profile without a parent group is the root
               node = getRootNode();
               node.setUserObject(record);
            }
            else {
               node = new Node(record);
               Node parent = (Node)map.get(id);
               if (parent == null)
                  needParents.add(node);
               else
                  parent.insert(node, getInsertIndex(node, parent));
            }
            map.put(profile.getKey(), node);
            
            // The current profile is matched by reference against the manager's current speaker.
            if (profiles[i] == currentProfile)
               currentNode_ = node;
            
            // The fallback applies only while no current node has been found yet, and a later
            // match with the current profile still replaces it.
            if (currentNode_ == null) {
            	// set to root, as a default
            	if (profiles[i].getId().equals("__root"))
            		currentNode_ = node;
            }
         }
         
         // Second pass. All nodes are now in the map, so each pending node finds its parent even
         // if that parent was itself pending. A parent key that is still missing throws.
         if (!needParents.isEmpty()) {
            Iterator iter = needParents.iterator();
            Node parent;
            
            while (iter.hasNext()) {
               node = (Node)iter.next();
               id = node.getRecord().getProfile().getParentGroup();
               parent = (Node)map.get(id);
               
               if (parent == null)
                  throw new IllegalArgumentException("Unknown parent ID: " + id);
               
               parent.insert(node, getInsertIndex(node, parent));
            }
         }
      }

      public Node getCurrentNode() {
         return currentNode_;
      }

      /**
       * A linear scan that returns the first position whose key sorts after this node's key under
       * the GUIRes collator. For example, with children [anna, carl] the key bob gives 1. Equal
       * keys go after existing ones because the comparison is strict. A transient current node
       * always goes to position 0.
       */
      protected int getInsertIndex(Node node, Node parent) {
         if (transient_ && node == currentNode_)
            return 0;
          
         String key = node.getRecord().getProfile().getKey();
   
         int count = parent.getChildCount();
         if (count == 0) {
            return count;
         }

         // skip the transient current node, which is kept first
         
         int start = (transient_ && parent.getChildNode(0) == currentNode_) ? 1 : 0;
         
         Collator collator = GUIRes.getCollator();
   
         for (int i = start; i < count; i++) {
            if (collator.compare(key, parent.getChildNode(i).getRecord().getProfile().getKey()) < 0)
               return i;
         }
         
         return count;
      }

      public Node getRootNode() {
         return (Node)getRoot();
      }

      public boolean isCurrentNodeTransient() {
         return transient_;
      }
      
      /**
       * A non-null parent makes the node transient. The fields are updated before the tree is
       * edited, so getInsertIndex already sees the new node as the transient current one and
       * places it first.
       */
      protected void setCurrentNode(Node node, Node parent) {
         if (node == null)
            throw new IllegalArgumentException("Current node cannot be null");
         
         if (node.isGroup())
            throw new IllegalArgumentException("Can't set current node to a group");
         
         Node last = currentNode_;
         
         boolean lastTransient = transient_;
         
         currentNode_ = node;
         transient_ = parent != null;

         // An earlier transient node leaves the tree. A node that stays only gets a change event,
         // so its icon is repainted as inactive.
         if (lastTransient)
            removeNodeFromParent(last);
         else
            nodeChanged(last);
         
         if (transient_)
            insertNodeInto(node, parent, getInsertIndex(node, parent));
         else
            nodeChanged(node);
      }
   }
}
