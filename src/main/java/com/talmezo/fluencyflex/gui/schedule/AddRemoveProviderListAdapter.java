/*
 * Turns a list of Physician objects into the rows of a list with section headings.
 * `updateProviders` splits them by their addressee flag into `addressees` and `providers`. It
 * rebuilds `allProviders` in display order: addressees first when the worktype enables them, then
 * carbon copies. It records one `allItems` entry per row, which `getView` then inflates as a
 * heading or a provider row. Heading icons and row icons forward to the hosting
 * `AddRemoveCCActivity`. `swapElements` moves a provider between sections by swapping in a copy
 * with the addressee flag flipped, then rebuilds the rows and hands a fresh list back to the
 * activity.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddRemoveProviderListAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(ProviderSearchListAdapter.class.getSimpleName());

    Context context;
    LayoutInflater inflater;
    Worktype selectedWorktype;
    /**
     * Non-addressee (carbon copy) providers, refilled by `updateProviders`; `addAll` and
     * `clearAll` change only this list and leave `allItems`, and so the rows, as they were.
     */
    List<Physician> providers = new ArrayList<Physician>();
    /**
     * Providers whose `getIsAddressee` is true; its size is checked against the worktype maximum
     * before a carbon copy is moved up.
     */
    List<Physician> addressees = new ArrayList<Physician>();
    private Patient patient;
    /**
     * After `updateProviders`, a new list in display order; item rows in `allItems` hold indexes
     * into it.
     */
    private List<Physician> allProviders = new ArrayList<Physician>();
    // Each row: ((row type, section), provider index or heading string resource id)
    private List<Pair<Pair<Integer, Integer>, Integer>> allItems = new ArrayList<Pair<Pair<Integer, Integer>, Integer>>();
    Boolean isResident = false;
    /**
     * When true, provider rows get a telephone/fax line.
     */
    Boolean showCCTelFax = false;


    /**
     * Row kinds, kept in the first element of an `allItems` key and returned by `getItemViewType`.
     */
    protected static final int TYPE_GROUP_HEADING = 1;
    protected static final int TYPE_ITEM = 2;
    /**
     * Section tags, kept in the second element of an `allItems` key.
     */
    protected static final int TYPE_ADDRESSEE = 100;
    protected static final int TYPE_CC = 200;

    public AddRemoveProviderListAdapter(
            Context context, List<Physician> newContent, Boolean isResident, Patient patient, Worktype selectedWorktype, Boolean showCCTelFax) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.isResident = isResident;
        this.patient = patient;
        this.selectedWorktype = selectedWorktype;
        this.showCCTelFax = showCCTelFax;
        // Must come after `selectedWorktype` is set, because `updateProviders` reads it to decide
        // whether the addressee section exists.
        updateProviders(newContent);
        notifyDataSetChanged();
    }


    /**
     * When `providers` is null, a copy is made and then cleared and refilled, so the end result is
     * the same either way.
     */
    public void addAll(List<Physician> newContent) {
        if (providers == null) {
            providers = new ArrayList<Physician>(newContent);
        }
        providers.clear();
        providers.addAll(newContent);

        notifyDataSetChanged();
    }

    public void clearAll() {
        if (providers != null) {
            providers.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * One row per heading plus one per provider.
     */
    @Override
    public int getCount() {
        return this.allItems.size();
    }

    @Override
    public Pair<Pair<Integer, Integer>, Integer> getItem(int position) {
        return this.allItems.get(position);
    }

    /**
     * Positions 0 and 1, and any position out of range, return the position itself. A provider row
     * returns the sum of its first and last name hash codes, so two providers with the same names
     * share an id. A heading returns the hash of its string resource id, which for an Integer is
     * the id itself.
     */
    @Override
    public long getItemId(int position) {
        if (position > 1 && position < allItems.size()) {
            Pair<Pair<Integer, Integer>, Integer> pairing = allItems.get(position);

            if (pairing.first.first == TYPE_ITEM) {
                Physician provider = allProviders.get(pairing.second);
                return provider.getFirstName().hashCode() + provider.getLastName().hashCode();
            } else {
                return pairing.second.hashCode();
            }
        }
        return position;
    }

    /**
     * Looks up the views of one provider row; `getView` creates a new one for every row it
     * inflates.
     */
    private class ProviderItemViewHolder {
        TextView nameLabel;
        TextView specialtyLabel;
        ImageView autoIcon;
        ImageView deleteIcon;
        ImageView editIcon;
        TextView telephoneFaxLabel;

        public ProviderItemViewHolder(View itemView) {
            this.nameLabel = (TextView) itemView.findViewById(R.id.provider_name_text_view_item);
            this.specialtyLabel = (TextView) itemView.findViewById(R.id.speciality_text_view_item);
            this.autoIcon = (ImageView) itemView.findViewById(R.id.autoImageView);
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.deleteImageView);
            this.editIcon = (ImageView) itemView.findViewById(R.id.edit_cc_image);
            this.telephoneFaxLabel = (TextView) itemView.findViewById(R.id.telephone_fax_text_view_item);
        }
    }

    /**
     * Looks up the title and the three action icons of a section heading row.
     */
    private class SectionHeadingViewHolder {

        TextView titleLabel;
        ImageView addPatientIcon;
        ImageView addCCIcon;
        ImageView searchCCIcon;

        public SectionHeadingViewHolder(View headingView) {
            this.titleLabel = (TextView) headingView.findViewById(R.id.carbon_copy_section_title_label);
            this.addPatientIcon = (ImageView) headingView.findViewById(R.id.addPatientIcon);
            this.addCCIcon = (ImageView) headingView.findViewById(R.id.addCCIcon);
            this.searchCCIcon = (ImageView) headingView.findViewById(R.id.searchCCIcon);
        }

    }

    /**
     * Returns `TYPE_GROUP_HEADING` (1) or `TYPE_ITEM` (2), as stored when `updateProviders` built
     * the row.
     */
    @Override
    public int getItemViewType(int position) {
        Pair<Pair<Integer, Integer>, Integer> pairing = allItems.get(position);
        return pairing.first.first;
    }

    /**
     * Inflates a new view for every call rather than reusing `convertView`; a heading's second
     * element is a string resource id, an item's is an index into `allProviders`.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Pair<Pair<Integer, Integer>, Integer> pairing = allItems.get(position);
        int viewType = pairing.first.first;
        if (viewType == TYPE_GROUP_HEADING) {
            convertView = inflater.inflate(R.layout.carbon_copy_section_heading, parent, false);
            SectionHeadingViewHolder headingView = new SectionHeadingViewHolder(convertView);
            final String title = headingView.titleLabel.getContext().getString(pairing.second.intValue());
            headingView.titleLabel.setText(title);
            // The empty listener makes the heading view handle its own taps, so the heading does
            // nothing when tapped.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            headingView.searchCCIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section is told apart by the shown title: a title that contains
                    // "addressee" in any case searches for addressees, and any other title
                    // searches for carbon copies.
                    if (title.toLowerCase().contains("addressee")) {
                        showSearchProviderView(context, true, false);
                    } else {
                        showSearchProviderView(context, false, false);
                    }

                }
            });

            // Same title test as the search icon, but opens the custom entry form through
            // `showAddCustomCCView`.
            headingView.addCCIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (title.toLowerCase().contains("addressee")) {
                        showAddCustomCCView(context, true, false);
                    } else {
                        showAddCustomCCView(context, false, false);
                    }
                }
            });

            // Passes `selfAllowed` as true. In the addressee section this happens only when the
            // host is an `AddRemoveCCActivity`; the carbon copy branch casts without that check.
            headingView.addPatientIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (title.toLowerCase().contains("addressee")) {
                        if(context instanceof AddRemoveCCActivity) {
                            showSearchProviderView(context, true, true);
                        }
                    } else {
                        showSearchProviderView(context, false, true);
                    }
                }
            });

            // With no worktype set, the icon keeps the visibility given by the layout.
            if(this.selectedWorktype != null && !this.selectedWorktype.getAllowPatientAsRecepient()){
                headingView.addPatientIcon.setVisibility(View.GONE);
            }


        } else if (pairing.first.first == TYPE_ITEM){
            convertView = inflater.inflate(R.layout.provider_search_result_item, parent, false);
            ProviderItemViewHolder holder = new ProviderItemViewHolder(convertView);
            convertView.setBackgroundColor(Color.TRANSPARENT);

            // Read once per row so the signed-in user's own entry can be labelled "Me".
            final User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            final Physician provider = allProviders.get(pairing.second);

             // A patient entry shows the current patient's name when a patient was supplied;
             // otherwise it falls through to the name checks below.
             if (provider.getIsPatient() && this.patient != null) {
                holder.nameLabel.setText(this.patient.getDisplayName());
            } else{
                 // Compares user ids ignoring case against the logged-in physician of the current
                 // user.
                 if(currentUser != null && (provider.getUserId() != null && provider.getUserId().equalsIgnoreCase(currentUser.getLoggedInPhysician().getUserId()))){
                       holder.nameLabel.setText("Me");
                 }else {
                     holder.nameLabel.setText(provider.getDisplayNameWithCredentials());
                 }
            }

            // Normalises case, for example "CARDIOLOGY" becomes "cardiology" and then
            // "Cardiology"; an empty or null specialty clears the text.
            if (provider.getSpecialty() != null && provider.getSpecialty().length() > 0) {
                holder.specialtyLabel.setVisibility(View.VISIBLE);
                holder.specialtyLabel.setText(WordUtils.capitalizeFully(provider.getSpecialty().toLowerCase()));
            } else {
                holder.specialtyLabel.setText("");
            }

            // Telephone only gives "Tel: x", fax only gives "Fax: y", and both give "Tel: x Fax:
            // y"; with neither, the label keeps its layout text.
            if(showCCTelFax) {
                Boolean added = false;
                if (provider.getTelephone() != null && provider.getTelephone().trim().length() > 0) {
                    String telephone = String.format("Tel: " + provider.getTelephone());
                    holder.telephoneFaxLabel.setText(telephone);
                    added = true;
                }

                if (provider.getFax() != null &&  provider.getFax().trim().length() > 0){
                    if(added) {
                        String telephone_fax = String.format("Tel: " + provider.getTelephone() + " Fax: " + provider.getFax());
                        holder.telephoneFaxLabel.setText(telephone_fax);
                    }else {
                        String fax = String.format("Fax: " + provider.getFax());
                        holder.telephoneFaxLabel.setText(fax);
                    }
                }
            }

            // Auto and custom providers show both the auto marker and the edit icon; all others
            // hide both.
            if((provider.getAuto()) || (provider.getIsCustom())){
                holder.autoIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setVisibility(View.VISIBLE);
            } else {
                holder.autoIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            }

             // Outside an `AddRemoveCCActivity` the delete icon keeps the visibility given by the
             // layout.
             if(context instanceof AddRemoveCCActivity){
                    holder.deleteIcon.setVisibility(View.VISIBLE);
             }

            // Both handlers capture this row's provider and hand it to helpers that act only when
            // the host is an `AddRemoveCCActivity`.
            holder.deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDeleteTouchListener(context, provider);
                }
            });

            holder.editIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditTouchListener(context, provider);
                }
            });

        }
        return convertView;
    }

    /**
     * The true third argument asks the activity for the custom entry form. The cast throws if the
     * context is not an `AddRemoveCCActivity`.
     */
    public void showAddCustomCCView(Context context, Boolean isAddressee ,Boolean selfAllowed) {
        ((AddRemoveCCActivity) context).showSearchProvider(isAddressee,selfAllowed,true);
    }

    /**
     * Same call as `showAddCustomCCView` with false as the third argument, asking for the search
     * view instead.
     */
    public void showSearchProviderView(Context context,Boolean isAddressee,Boolean selfAllowed ) {
        ((AddRemoveCCActivity) context).showSearchProvider(isAddressee,selfAllowed,false);
    }

    /**
     * Performs the edit itself, forwarding the provider to the activity; any other context does
     * nothing.
     */
    public void setEditTouchListener(Context context, Physician provider) {
        logger.debug("on long touch:" + context);
         if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).editCustomProvider(provider);
        }
    }

    /**
     * Performs the delete, forwarding the provider to the activity; any other context does
     * nothing.
     */
    public void setDeleteTouchListener(Context context, Physician provider) {
        logger.debug("on long touch:" + context);
        if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).deleteProvider(provider);
        }
    }
    public void setLongTouchListener(Context context, View v, Physician provider) {
        logger.debug("on long touch:" + context);
        if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).returnOnLongTouch(v, provider);
        }
    }
    /**
     * A `ProviderSearchActivity` receives only the provider, an `AddRemoveCCActivity` receives the
     * view, action type and provider, and any other context receives nothing.
     */
    public void setTouchListener(Context context, View v, int actionType, Physician provider) {
        logger.debug("on touch:" + context);

        if (context instanceof ProviderSearchActivity) {
            ((ProviderSearchActivity) context).returnOnTouch(provider);
        } else if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).returnOnTouch(v, actionType, provider);
        }
    }

    /**
     * Takes two row positions. A move happens only when the two rows have different row kinds, and
     * the branch taken depends on the section of the first row.
     */
    public void swapElements(int indexOne,int indexTwo) {

        logger.info("swapping");
        Pair<Pair<Integer, Integer>, Integer> selected = getItem(indexOne);
        Pair<Pair<Integer, Integer>, Integer> proposed = getItem(indexTwo);

        // Returns early when the row's stored value is greater than the number of providers, so it
        // cannot be used as an index.
        if(selected.second > allProviders.size()){
            return;
        }

        Physician provider = allProviders.get(selected.second);

        logger.info("swapping");
        // Moving a provider to the other section replaces it with a copy whose addressee flag is toggled
        if(selected.first.first != proposed.first.first){
            Physician currentProvider, copiedProvider;
            // Example: addressees [A, B] and copies [C]; moving A removes it and appends A' with
            // the flag false, giving [B, C, A']. `updateProviders` then regroups this into
            // heading, B, heading, C, A'.
            if(selected.first.second == TYPE_ADDRESSEE){
                allProviders.remove(provider);
                currentProvider = provider;
                copiedProvider = new Physician(currentProvider.getUserId(),
                        currentProvider.getAccessCode(), currentProvider.getAddressLine1(), currentProvider.getAddressLine2(), currentProvider.getAddressLine3(), currentProvider.getAddressLine4(),
                        currentProvider.getClientUserCode(), currentProvider.getCountry(), currentProvider.getCredentials(), currentProvider.getEmail(), currentProvider.getExternalESignFlag(),
                        currentProvider.getFax(), currentProvider.getTelephone(), currentProvider.getFirstName(), currentProvider.getLastName(), currentProvider.getMiddleInitial(),
                        currentProvider.getMnemonic(), currentProvider.getPostalCode(), currentProvider.getPrefix(), currentProvider.getResidentFlag(), currentProvider.getSpelling(), currentProvider.getSuffix(),
                        currentProvider.getSpecialty(), currentProvider.getAuto(), false, currentProvider.getSignatureTimestamp(), currentProvider.getIsPatient(), currentProvider.getCapacity(), currentProvider.getCapacityDescription(), currentProvider.getIsCustom());
                allProviders.add(copiedProvider);
                // `updateProviders` replaces `allProviders` with a new list, and the activity gets
                // its own copy, so later changes to either list do not reach the other.
                updateProviders(this.allProviders);
                ((AddRemoveCCActivity) context).updatedProviderList(new ArrayList<Physician>(this.allProviders));
            }
            else if (selected.first.second == TYPE_CC){
                // Refuses the move and alerts instead when the addressee count is at or over the
                // worktype's maximum; selectedWorktype must be non-null here.
                if(addressees.size() >= selectedWorktype.getMaxAddressees()) {
                    ((AddRemoveCCActivity) context).showAlert();
                    return;
                }
                // The copy has the addressee flag set to true and is appended, so after regrouping
                // it ends up last in the addressee section.
                allProviders.remove(provider);
                currentProvider = provider;
                copiedProvider = new Physician(currentProvider.getUserId(),
                        currentProvider.getAccessCode(), currentProvider.getAddressLine1(), currentProvider.getAddressLine2(), currentProvider.getAddressLine3(), currentProvider.getAddressLine4(),
                        currentProvider.getClientUserCode(), currentProvider.getCountry(), currentProvider.getCredentials(), currentProvider.getEmail(), currentProvider.getExternalESignFlag(),
                        currentProvider.getFax(), currentProvider.getTelephone(), currentProvider.getFirstName(), currentProvider.getLastName(), currentProvider.getMiddleInitial(),
                        currentProvider.getMnemonic(), currentProvider.getPostalCode(), currentProvider.getPrefix(), currentProvider.getResidentFlag(), currentProvider.getSpelling(), currentProvider.getSuffix(),
                        currentProvider.getSpecialty(), currentProvider.getAuto(), true, currentProvider.getSignatureTimestamp(), currentProvider.getIsPatient(), currentProvider.getCapacity(), currentProvider.getCapacityDescription(), currentProvider.getIsCustom());
                allProviders.add(copiedProvider);
                updateProviders(this.allProviders);
                ((AddRemoveCCActivity) context).updatedProviderList(new ArrayList<Physician>(this.allProviders));
            }

        }
    }

    /**
     * The list passed in is not modified, because `allProviders` is replaced by a new list at the
     * end. Null entries are skipped.
     */
    public void updateProviders(List<Physician> physicians) {
        this.allProviders = physicians;
        providers.clear();
        addressees.clear();
        allItems.clear();

        for (Physician provider : physicians) {
            if(provider == null)
                continue;
            if (provider.getIsAddressee()) {
                addressees.add(provider);
            } else {
                providers.add(provider);
            }
        }

        // Example with addressees enabled and input [C1, A1, C2]: the rows become addressee
        // heading, item 0, copies heading, item 1, item 2, and `allProviders` becomes [A1, C1,
        // C2].
        List<Physician> prioritizedProviders = new ArrayList<Physician>();
        // When the worktype disables addressees, addressee-flagged providers are left out of
        // `allProviders` as well as out of the rows.
        if(this.selectedWorktype.getEnableAddressee()) {
            allItems.add(Pair.create(Pair.create(TYPE_GROUP_HEADING, TYPE_ADDRESSEE), R.string.addressees));
            for (Physician addressee : addressees) {
                prioritizedProviders.add(addressee);
                allItems.add(Pair.create(Pair.create(TYPE_ITEM, TYPE_ADDRESSEE), prioritizedProviders.size() - 1));
            }
        }
        allItems.add(Pair.create(Pair.create(TYPE_GROUP_HEADING, TYPE_CC), R.string.carbon_copies));
        for (Physician provider : providers) {
            prioritizedProviders.add(provider);
            allItems.add(Pair.create(Pair.create(TYPE_ITEM, TYPE_CC), prioritizedProviders.size() - 1));
        }

        this.allProviders = new ArrayList<Physician>(prioritizedProviders);

        notifyDataSetChanged();
    }
}
