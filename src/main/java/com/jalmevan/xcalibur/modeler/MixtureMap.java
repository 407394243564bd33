package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * MIXTUREMAP
 *
 * Map linking MULTINOMIALMODEL or GAUSSSETMAP with a
 * MIXTUREPOOL. In the case of GAUSSSETMAP this class
 * links the modeler with a particular MIXTUREPOOL. By this
 * tool several difference MIXTUREMAPS can run for a single
 * GAUSSSETMAP.
 *
 */

public class MixtureMap extends ModelerFeature
{
  /**
   * Constructor
   *
   * @param ptr pointer to java object
   */
  protected MixtureMap(long ptr)
  {
    // Wraps a native object that already exists, given its pointer.
    super(ptr);
  }

  /**
   * Builds the map over an accumulator pool. Descriptor refuses to load such a map from a file,
   * because loadObject takes a MixturePool.
   */
  public MixtureMap(MixtureAccuPool mixAPool, GaussSetMap gaussSetMap)
  {
    super(MixtureMap_(mixAPool, gaussSetMap));
  }

  private static native long MixtureMap_(MixtureAccuPool mixAPool, GaussSetMap gaussSetMap);

  /**
   * Builds the map over a mixture pool. copyModels casts this pool to MixturePoolLinear, so it
   * needs a map built over a linear pool.
   */
  public MixtureMap(MixturePool map, GaussSetMap gaussSetMap)
  {
    super(MixtureMap_(map, gaussSetMap));
  }

  private static native long MixtureMap_(MixturePool map, GaussSetMap gaussSetMap);

  /**
   * Loads a linear mixture map from object stream
   *
   * @param fileName the filename with serialized object
   * @param mixPool  mixture pool
   * @param gaussSet gaussian set
   * @return the mixture map
   */
  public static MixtureMap loadObject(String fileName, MixturePool mixPool, GaussSetMap gaussSet)
  {
    // The map is bound to the caller's pool and Gaussian set first. loadShallow then reads only
    // the map contents from the stream, so the file must have been saved against matching pools.
    MixtureMap mixM = new MixtureMap(mixPool, gaussSet);
    ObjectInputStream stream = new ObjectInputStream(new FileInputStream(fileName));
    try
    {
      mixM.loadShallow(stream);
    }
    finally
    {
      stream.close();
    }
    return mixM;

  }

  // Get and Set methods

  /**
   * Gets the number of mixturemodels in poolmap
   */
  public native int getSize();

  /**
   * Gets the index of given name.
   */
  public native int getIndex(String name);

  /**
   * Gets the associated mixture pool
   */
  public native MixturePool getMixturePool();

  /**
   * Gets the associated mixture accumulator pool
   */
  public native MixtureAccuPool getMixtureAccuPool();

  /**
   * Gets the associated gaussset map
   */
  public native GaussSetMap getGaussSetMap();

  /**
   * Gets the threshold for gaussian weight used in adaptation
   */
  public native double getExpThresh();

  /**
   * Gets the topall flag
   */
  public native boolean getTopAll();

  /**
   * Query about the existence of mixture pool
   */
  public native boolean hasMixturePool();

  /**
   * Query about the existence of mixture accu pool
   */
  public native boolean hasMixtureAccuPool();

  /**
   * Sets the associated mixture pool
   */
  public native void setMixturePool(MixturePool pool);

  /**
   * Sets the associated mixture accu pool
   */
  public native void setMixtureAccuPool(MixtureAccuPool pool);

  /**
   * Sets the associated gaussset map
   */
  public native void setGaussSetMap(GaussSetMap pool);

  /**
   * Sets the threshold for gaussian weight used in adaptation
   */
  public native void setExpThresh(double expThresh);

  /**
   * Sets the topall flag (should topall be used in adaptation)
   */
  public native void setTopAll(boolean topall);


  /* Interface ModelerFeature mehods */

  /**
   * Gets the size of mixture map for ModelerFeature
   */
  public native int getModelN();

  /**
   * Returns the name of iterator pointed object.
   *
   * @param index the location in current accumulator pool
   */
  public native String nameOf(int index);

  /**
   * Returns the index of mixture of given name in mapping.
   *
   * @param name name of mixture
   */
  public native int indexOf(String name);

  /**
   * True if names are mapped.
   */

  public native boolean hasNames();

  /**
   * Gives the string representation of given model.
   */
  public native String stringOf(int index);

  /**
   * Gives the string representation of given model.
   */
  public native String stringOf(String name);

  /**
   * Create the accu copy of mixture pool in poolmap.
   */

  public native void createAccus();

  /**
   * Clear the accus from memory.
   */

  public native void clearAccus();

  /**
   * Clear only accus of given model.
   */

  public native void clearAccusModel(String model);

  /* Mixture selection algorithms */

  /**
   * Returns iterator over models.
   */

  public native MixtureIterator begin();

  /**
   * Finds a model with given name.
   */

  public native MixtureIterator find(String model);

  /**
   * Finds a model pointed by iterator.
   */

  public native MixtureIterator find(int itm);

  /**
   * Computes a statistical score for given model.
   */

  public native double score(FeatureFrame featureFrame, int idxFrame, int idxModel);

  /**
   * Computes a statistical scores for given frames and model.
   */

  public native double[] score(FeatureFrame featureFrame, int idxModel, int[] idxFrames);

  /* Mixture adaptation algorithms */

  /**
   * Add the accumulator statistics for given feature frame
   * and model.
   */
  public native void modelAccu(FeatureFrame feature, int idxModel, int idxFrame, double weight);

  /**
   * Collect mixture accumulators for single frame using the
   * given mixture block.
   */
  public native void accu(FeatureFrame feature, int idxFrame, String modelName, double weight);

  /**
   * Accumulates the statistics for given patterns.
   */

  public native double accuPatterns(MatrixFloat patterns, String model, double weight);

  /**
   * Accumulates the statistics for given patterns.
   */

  public native double accuPatterns(ExtractorIterator patmix, String model, double weight);

  /**
   * Maximum of likelihood adaptation (linear updating) for all models.
   * Clears the accumulators.
   */

  public void mle()
  {
    // Uses a mean adaptation weight of 6.0.
    mle(6.0);
  }

  /**
   * Maximum of likelihood adaptation (linear updating) for all models.
   * Clears the accumulators.
   */

  public native void mle(double meanAdapW);

  /**
   * Maximum of likelihood adaptation (linear updating) for all models.
   * Clears the accumulators.
   */

  public native void mleModel(String model, double meanAdapW);

  /**
   * Maximum a posteriori adaptation (linear updating) for all models.
   * Clears the accumulators.
   */

  public native void mapEst(double meanAdapW, double varAdapW);

  /**
   * Maximum a posteriori adaptation (linear updating) for all models.
   * Clears the accumulators.
   */

  public native void mapEstModel(String model, double meanAdapW, double varAdapW);

  /**
   * Update mixtures of given model by EBW algorithm.
   */

  public native void ebwEst(double meanAdapW);

  /**
   * Adds the model to mixturemap.
   */

  public native int addModel(MixtureMap mixM, int itm);

  /**
   * Copies the weights of given model number from given map.
   */

  public native void copyWeights(int modIt, MixtureMap mixM);

  /**
   * Copies the weights of given model from given map.
   */

  public native void copyWeights(String model, MixtureMap mixM);

  /**
   * Copies given models with their gaussians and weights from another
   * mixture map. Existing models of the same name are replaced.
   *
   * @param bseM       - source mixture map
   * @param modelNames - names of the models to copy
   */
  public void copyModels(MixtureMap bseM, String[] modelNames)
  {
    // Both maps must hold a MixturePoolLinear, otherwise the cast throws ClassCastException before
    // anything is copied.
    MixturePoolLinear mixPool = (MixturePoolLinear)getMixturePool();
    MixturePoolLinear bseMixPool = (MixturePoolLinear)bseM.getMixturePool();
    GaussSetMap gsMap = getGaussSetMap();
    GaussSetMap bseGsMap = bseM.getGaussSetMap();
    GaussPool gaussPool = gsMap.getGaussPool();
    GaussPool bseGaussPool = bseGsMap.getGaussPool();

    // Names are processed in order, and nothing is rolled back. If a later name fails, models
    // copied earlier stay in this map. An empty array copies nothing.
    for (int i = 0; i < modelNames.length; i++)
    {
      String model = modelNames[i];
      // Existence is checked before indexOf, so an unknown name fails with
      // IllegalArgumentException and its index is never used.
      if (bseM.find(model).isNull())
      {
        throw new IllegalArgumentException("can't copy model: does not exist in mixture map");
      }
      // The name gives the map index, which gives the pool model index and the Gaussian set. The
      // set's Gaussians lie contiguously from bseOffset to bseOffset + gaussN - 1.
      int itm = bseM.indexOf(model);
      int modelIndex = bseM.find(itm).getModelIndex();
      int gaussSetX = bseM.find(itm).getGaussSetX();
      int gaussN = bseGsMap.find(gaussSetX).getGaussN();
      int bseOffset = bseGsMap.find(gaussSetX).getOffset();

      // An existing model only triggers a warning. The copy still proceeds and the model is
      // re-registered under the same name.
      if (!find(model).isNull())
      {
        Log.getErr().write("WARNING: model for ");
        Log.getErr().write(model);
        Log.getErr().write(" already exists in base mixture map - will be replaced\n");
      }

      // New Gaussian space is added on every copy, even when the name already existed. With
      // gaussOffset 40 and gaussN 3, slots 40, 41 and 42 receive the source Gaussians at
      // bseOffset, bseOffset + 1 and bseOffset + 2.
      int gaussOffset = gaussPool.add(gaussN);
      int gaussSetIdx = gsMap.put(model, gaussN, gaussOffset);
      int mixOffset = mixPool.add(gaussN);
      // The model name is also used as the Gaussian set name, which links the mixture to the set
      // registered just above.
      put(model, model, mixOffset);

      // This check runs after space has been added and the model has been put. A mismatch
      // therefore throws with the new entries already in place.
      if (gsMap.find(gaussSetIdx).getGaussN() != gaussN)
      {
        throw new IllegalArgumentException("cannot copy model with difference numbers of gaussians");
      }

      // copy the gaussians one by one
      for (int j = 0; j < gaussN; j++)
      {
        int dst = gaussOffset + j;
        int src = bseOffset + j;
        // Norm, mean and ivar are copied separately for each Gaussian.
        gaussPool.setNorm(dst, bseGaussPool.getNorm(src));
        gaussPool.setMean(dst, bseGaussPool.getMean(src));
        gaussPool.setIvar(dst, bseGaussPool.getIvar(src));
      }
      // The source weights are read into a fresh vector by the source model index and written at
      // the new mixture offset.
      mixPool.setWeights(bseMixPool.getWeights(new VectorFloat(), modelIndex), mixOffset);
    }
  }

  /* Splitting algorithms */

  public void split()
  {
    // Defaults are 0 splits, 2 split mixes and no model selection.
    split(0, 2, false);
  }

  public void split(int numberOfSplits)
  {
    // Keeps 2 split mixes and no model selection.
    split(numberOfSplits, 2, false);
  }

  public void split(int numberOfSplits, int numberOfSplittedMixes)
  {
    // Model selection stays off.
    split(numberOfSplits, numberOfSplittedMixes, false);
  }

  public native void split(int numberOfSplits, int numberOfSplittedMixes, boolean selMods);

  public native void thresholdSplit(int numberOfSplits, double threshold, int numberOfSplittedMixes, double numOfAdds, double minratio, boolean deep);

  public native void thresholdSplit(String model, double threshold, int numberOfSplittedMixes, double numOfAdds, double minratio, boolean deep);

  /**
   * Puts a model to mixpool and gaussset to all its gaussians.
   *
   * @param model    name of the model
   * @param baseName the base name for Gaussian set name
   */
  public native int put(String model, String baseName);

  /**
   * Puts a model to mixpool and gaussset to all its gaussians.
   *
   * @param model    name of the model
   * @param gaussSet the model name and Gaussian Set
   * @param offset   optional model offset in the Mixture Pool (allows overlapping of two models in the Mixture Pool)
   */
  public native int put(String model, String gaussSet, int offset);

  /**
   * Merges mixtures by given minimal weight.
   */

  public native void thresholdMerge(int mixN, double minWeight);

  /**
   * Merges mixtures of given model by given minimal weight.
   */

  public native void thresholdMerge(String model, double minWeight);

  /**
   * Discards the accumulators.
   */

  public native void wasteAccus();

  /**
   * Store the mixture map to file.
   */

  public void saveObject(String filename)
  {
    // Only the map itself is written. loadObject is the matching reader and takes the pool and
    // Gaussian set as arguments.
    ObjectOutputStream outstream = new ObjectOutputStream(new FileOutputStream(filename));
    try
    {
      saveShallow(outstream);
    }
    finally
    {
      outstream.close();
    }
  }

  /**
   * Loads the mixture map from object stream
   *
   * @param stream the input stream with deserialized object
   */
  public native void loadShallow(ObjectInputStream stream);

  /**
   * Serializes the mixture map to object stream
   *
   * @param stream the output stream for serialized object
   */
  public native void saveShallow(ObjectOutputStream stream);

  /**
   * Descriptor (XML Tag Parser) for this class
   */

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String name, Attributes attr, Node parent, Document document)
    {
      super(name, attr, parent, document);
    }

    /**
     * Builds the child descriptor and appends mixture items to the map.
     *
     * @param descriptor - child descriptor
     * @param parent     - the mixture map being built
     * @param store      the flag whether object should be stored in the Descriptor table
     */
    public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor descriptor, Object parent, boolean store) throws Throwable
    {
      // Only Mixture items are appended to the parent map. Other children are built and returned
      // without touching it.
      Object object = descriptor.getObject(store);
      if (object != null && descriptor instanceof Mixture.Descriptor)
      {
        MixtureMap mixM = (MixtureMap)parent;
        ((Mixture)object).appendTo(mixM);
      }
      if (store) removeChild(descriptor);
      return object;
    }

    /**
     * buildObject
     *
     * Builds the contents of MixtureMap in XML format.
     *
     * @param mixAccP - mixture accumulator pool
     * @param gsmap   - gaussian set map
     * @param store   the flag whether object should be stored in the Descriptor table
     */
    public Object buildObject(MixtureAccuPool mixAccP, GaussSetMap gsmap, boolean store) throws Throwable
    {
      Object object = null;
      String href = getAttribute("href");

      // An accumulator-pool map cannot be read from a file, because loadObject needs a
      // MixturePool.
      if (href != null)
      {
        throw new IllegalArgumentException("Can't load MixtureMap from MixtureAccuPool");
      }

      MixtureMap mixM = new MixtureMap(mixAccP, gsmap);
      object = mixM;
      // Each attribute defaults to the map's current value, so an absent attribute leaves the
      // setting unchanged.
      mixM.setTopAll(getBooleanAttribute("topAll", mixM.getTopAll()));
      mixM.setExpThresh(getDoubleAttribute("expThresh", mixM.getExpThresh()));

      if (store) this.setObject(object);
      buildNodes(object, store);
      return object;

    }

    /**
     * buildObject
     *
     * Builds the contents of MixtureMap in XML format.
     *
     * @param mixM  - mixture map
     * @param bseM  - base model map
     * @param store the flag whether object should be stored in the Descriptor table
     */
    public Object buildObject(MixtureMap mixM, MixtureMap bseM, boolean store)
    {
      // The given map is changed in place and returned. No new map is created, and no child nodes
      // are built here.
      mixM.copyModels(bseM, getStringArrayAttribute("copyModelNames"));

      Object object = mixM;
      if (store) this.setObject(object);
      return object;
    }

    /**
     * buildObject
     *
     * Builds the contents of MixtureMap in XML format.
     *
     * @param mixP - mixture pool
     * @param gsmap   - gaussian set map
     * @param store   the flag whether object should be stored in the Descriptor table
     */
    public Object buildObject(MixturePool mixP, GaussSetMap gsmap, boolean store) throws Throwable
    {
      Object object = null;
      String href = getAttribute("href");

      MixtureMap mixM;
      if (href != null)
      {
        // With href the contents come from the file. Without it the map starts empty. Child nodes
        // are built afterwards in both cases.
        Log.getInfo().write("<MixtureMap href=\"" + href + "\"/>\n");
        mixM = MixtureMap.loadObject(href2fileName(href), mixP, gsmap);
      }
      else
      {
        mixM = new MixtureMap(mixP, gsmap);
      }
      mixM.setTopAll(getBooleanAttribute("topAll", mixM.getTopAll()));
      mixM.setExpThresh(getDoubleAttribute("expThresh", mixM.getExpThresh()));

      object = mixM;
      if (store) this.setObject(object);
      buildNodes(object, store);
      return object;

    }

    /**
     * Gives the type of objects
     */
    public final Class getType()
    {
      return MixtureMap.class;
    }
  }

  /**
   * MIXTUREMAP.MIXTURE
   *
   * Class representing mixture configuration item in the
   * mixture map
   */
  public static class Mixture
  {
    private String name_ = null;
    private String gaussSet_ = null;
    /**
     * getNullModel marks that no offset was given. put treats the offset as optional.
     */
    private int offset_ = Modeler.getNullModel();

    Mixture(String name, String gaussSet)
    {
      name_ = name;
      gaussSet_ = gaussSet;
      offset_ = Modeler.getNullModel();
    }

    Mixture(String name, String gaussSet, int offset)
    {
      name_ = name;
      gaussSet_ = gaussSet;
      offset_ = offset;
    }

    int appendTo(MixtureMap mixM)
    {
      // Returns whatever put returns for this item.
      return mixM.put(name_, gaussSet_, offset_);
    }

    /*************************************************************************/
    /** @brief Descriptor for mixture configuration item
     *
     * Descriptor for mixture configuration item
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
    {
      public Descriptor(String name, Attributes attr, Node parent, Document domDoc)
      {
        super(name, attr, parent, domDoc);
      }

      /**
       * Builds the Mixture configuration
       * configuration item.
       *
       * @param store the flag whether object should be stored in the Descriptor table
       */
      public Mixture buildObject(boolean store) throws Throwable
      {
        String name = getAttribute("name");
        String gaussSet = getAttribute("gaussSet");
        // The attribute named "index" becomes the offset passed to put. It falls back to the
        // null-model marker when absent.
        int index = getIntAttribute("index", Modeler.getNullModel());

        Object object = new Mixture(name, gaussSet, index);
        if (store) this.setObject(object);
        buildNodes(object, store);

        return (Mixture)object;
      }

      /** @brief Gives the type of objects
       *
       * Gives the type of objects
       */
      public final Class getType()
      {
        return Mixture.class;
      }
    }
  }

}
