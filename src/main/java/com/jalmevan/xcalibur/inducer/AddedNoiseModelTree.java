package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class AddedNoiseModelTree extends InducerTree{
   protected AddedNoiseModelTree(long obj){ super(obj); }

   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor{
      public Descriptor(
         String tag, Attributes attr, Node parent, Document doc
      ){ super(tag, attr, parent, doc); }

      public final Class getType(){ return InducerTree.class; }

      /**
       * Loads the tree named by "href". It then adds a new root that splits on "phone", with the
       * old root as the fallback. Under that root it adds one "state" decision node and one leaf
       * for each new model.
       */
      public Object buildObject(AbstractInstMap im, Modeler m, boolean tmp) throws java.lang.Throwable{

         String href = this.getAttribute("href");

         if(href == null) throw new IllegalArgumentException("no href found: cannot load topology tree from file");

         Log.getInfo().write("<InducerTree" + " href=\"" + href + "\"" + "/>\n");

         InducerTree tree = InducerTree.loadObject(href2fileName(href), im, m);

         //Now construct a new tree based on this one

         String [] newModelInstances = getStringArrayAttribute("newModelInstances");
         String [] newModelNames = getStringArrayAttribute("newModelNames");

         // The two arrays are paired by position. For example, newModelInstances[2] is routed to
         // the leaf newModelNames[2], so their lengths must match.
         if(newModelInstances.length != newModelNames.length) throw new IllegalArgumentException("number of instances and number of models do not match");
         
         
         //This whole construct does not allow for the same phone at the initial and transition node
         InducerTreeItem item = tree.getAt(tree.getRoot());
         
         //now, build a partition node on the phone, falling back to the old root
         
         InducerTreePartition initialNode = new InducerTreePartition("newroot", "phone", (short) 0, item.getName(), (float) -1.0f, tree);
         
         
         // The new root's fallback is the old root's name, which was read before the root is
         // switched here.
         tree.put(initialNode);
         tree.setRoot("newroot");
         for(int i=0; i<newModelNames.length; i++){
				//add a node to decide based on this phone name
				InducerTreePartition n = new InducerTreePartition(newModelInstances[i], "state", Context.getNull(), "*", -1f, tree);
				// The decision node is named after the phone instance, and that name is also the
				// arc label from the new root.
				tree.put(n);	    	
				//add an arc from the initial node to this decision
				initialNode.map(newModelInstances[i], newModelInstances[i], tree);
				          
				//Create a Leaf node with the name of the model
				InducerTreeLeaf l = new InducerTreeLeaf(newModelNames[i], newModelNames[i], tree);
				tree.put(l);
				// Only the "middle" state gets an explicit arc to the model's leaf.
				n.map("middle", newModelNames[i], tree);
							
				//if no next is set, use the new leaf
				if(n.getNext()==Inducer.getNull()){
					// When the decision node has no next node, its default also becomes the new
					// leaf, so other states land there as well.
					n.setNext(tree.getIndex(newModelNames[i]));
				}
		}
            
         // The tree is recorded as this descriptor's object only for temporary builds, but child
         // nodes are always built.
         if(tmp)setObject(tree);
         buildNodes(tree, tmp);

         return tree;
      }
   }
}
