/*
 * Shows the consent options screen, where the user can toggle purposes and special features, open
 * stack and legal details, follow publisher links and then agree to all or save and exit. Both
 * view models come from the host activity's ViewModelStore, so other fragments using the same
 * store and factories share their state. onCreate obtains the view models and observes
 * refreshScreen. onViewCreated binds the views, fills the texts from optionsScreenTexts, then
 * builds the adapters, buttons, section visibility, styles and fonts. Switch changes go back to
 * the view model through onChangeStateNotify, and clicks open child fragments through the
 * activity's fragment manager.
 */
package com.inmobi.cmp.presentation.options

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.core.model.gvl.LegalContent
import com.inmobi.cmp.core.util.capitalized
import com.inmobi.cmp.data.model.StackInfo
import com.inmobi.cmp.presentation.components.BaseFragment
import com.inmobi.cmp.presentation.components.LegalDetailDialog
import com.inmobi.cmp.presentation.components.PublisherCustomLinksAdapter
import com.inmobi.cmp.presentation.components.StacksAdapter
import com.inmobi.cmp.presentation.components.switchlist.SwitchAdapter
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemData
import com.inmobi.cmp.presentation.leginterest.LegInterestFragment
import com.inmobi.cmp.presentation.partners.PartnersFragment
import com.inmobi.cmp.presentation.privacy.PrivacyBottomSheet
import com.inmobi.cmp.presentation.privacy.PrivacyViewModel
import com.inmobi.cmp.presentation.privacy.PrivacyViewModelFactory
import com.inmobi.cmp.presentation.stacks.StacksFragment

/**
 * Implements both adapter listener interfaces, so the switch and stack lists call back into this
 * fragment for toggles, item clicks and more-info clicks.
 */
internal class OptionsFragment : BaseFragment(),
    SwitchAdapter.OnSwitchAdapterListener,
    StacksAdapter.OnStacksAdapterListener {

    /**
     * The view fields stay null until initViews runs, and every use goes through a safe call, so a
     * missing view skips its step instead of throwing.
     */
    private var tvPartnersOptions: TextView? = null

    private var tvSpecialPurposesAndFeaturesLabel: TextView? = null

    private var tvPurposesLabel: TextView? = null

    private var tvLegInterestsLabel: TextView? = null

    private var tvPartnersLabel: TextView? = null

    private var tvOptionsDescription: TextView? = null

    private var privacyPolicyDivider: View? = null

    private var rvPrivacyPolicy: RecyclerView? = null

    private var rvSpecialFeaturesList: RecyclerView? = null

    private var rvPurposesList: RecyclerView? = null

    private var rvStacksList: RecyclerView? = null

    private var optionsContainer: ConstraintLayout? = null

    private var sectionLegitimateInt: LinearLayout? = null

    private var sectionPartners: LinearLayout? = null

    private var btnAgreeToAll: Button? = null

    private var btnSaveAndExit: Button? = null

    /**
     * The refreshScreen observer reads this field, so setUpStacksRecyclerView must assign it
     * before that LiveData emits, or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var stacksAdapter: StacksAdapter
    private lateinit var viewModel: OptionsViewModel
    private lateinit var privacyViewModel: PrivacyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When activity is null, neither view model is assigned, and the later lateinit reads in
        // onViewCreated would throw.
        activity?.let { activity ->

            viewModel = ViewModelProvider(
                activity.viewModelStore,
                OptionsViewModelFactory(),
            )[OptionsViewModel::class.java]

            // Scoped to the activity's store rather than the fragment's, so the same instance
            // outlives this fragment.
            privacyViewModel = ViewModelProvider(
                activity.viewModelStore,
                PrivacyViewModelFactory(),
            )[PrivacyViewModel::class.java]

            // The fragment itself is the lifecycle owner, so the observer lasts from onCreate to
            // onDestroy. Each emission pushes the view model's current stackInfoList into the
            // adapter and ignores the emitted value.
            viewModel.refreshScreen.observe(this) {
                stacksAdapter.updateStacksItems(viewModel.stackInfoList)
            }

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.dialog_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the steps below, because every later step reads the view fields that it
        // assigns.
        initViews(view)

        viewModel.trackNavigation()

        // Replaces the ${partners} placeholder case-insensitively with the vendor count. For
        // example, with totalVendors 42, "We and our ${PARTNERS}" becomes "We and our 42".
        tvOptionsDescription?.text = viewModel.optionsScreenTexts.bodyText.replace("\${partners}", viewModel.totalVendors.toString(), ignoreCase = true)
        tvPartnersLabel?.text =
            viewModel.optionsScreenTexts.consentLabel.capitalized()
        tvLegInterestsLabel?.text =
            viewModel.optionsScreenTexts.legitimateInterestLink.capitalized()
        tvPurposesLabel?.text =
            viewModel.optionsScreenTexts.purposesLabel
        tvSpecialPurposesAndFeaturesLabel?.text =
            viewModel.optionsScreenTexts.specialPurposesAndFeaturesLabel
        tvPartnersOptions?.text =
            viewModel.optionsScreenTexts.otherPreferencesText
        toolbarTitle?.text =
            viewModel.optionsScreenTexts.titleText
        // The toolbar icon dismisses this screen and takes backLabel as its accessibility
        // description.
        toolbarIcon?.apply {
            setOnClickListener {
                dismiss()
            }
            this.contentDescription =
                viewModel.optionsScreenTexts.backLabel
        }
        // The adapters come before setSectionsVisibility, and styles and fonts are applied last,
        // over the views already filled.
        setUpStacksRecyclerView()
        setUpPurposesRecyclerView()
        setUpSpecialPurposesAndFeaturesRecyclerView()
        setUpPrivacyPolicyRecyclerView()
        setUpButtons()
        setSectionsVisibility()
        setUpStyles()
        setUpFonts()
    }

    /**
     * findViewById returns null for an id absent from dialog_options, which leaves that field
     * null.
     */
    private fun initViews(view: View) {
        privacyPolicyDivider = view.findViewById(R.id.privacy_policy_divider)
        rvPrivacyPolicy = view.findViewById(R.id.rv_privacy_policy)
        rvSpecialFeaturesList = view.findViewById(R.id.rv_special_features_list)
        rvPurposesList = view.findViewById(R.id.rv_purposes_list)
        rvStacksList = view.findViewById(R.id.rv_stacks_list)
        optionsContainer = view.findViewById(R.id.options_container)
        sectionLegitimateInt = view.findViewById(R.id.section_legitimate_int)
        sectionPartners = view.findViewById(R.id.section_partners)
        btnAgreeToAll = view.findViewById(R.id.btn_agree_to_all)
        btnSaveAndExit = view.findViewById(R.id.btn_save_and_exit)
        tvPartnersOptions = view.findViewById(R.id.tv_partners_options)
        tvSpecialPurposesAndFeaturesLabel =
            view.findViewById(R.id.tv_special_purposes_and_features_label)
        tvPurposesLabel = view.findViewById(R.id.tv_purposes_label)
        tvLegInterestsLabel = view.findViewById(R.id.tv_leg_interests_label)
        tvPartnersLabel = view.findViewById(R.id.tv_partners_label)
        tvOptionsDescription = view.findViewById(R.id.tv_options_description)
    }

    private fun setUpButtons() {
        btnAgreeToAll?.apply {
            text = viewModel.optionsScreenTexts.agreeToAllButtonText
            // Each click starts a new request and observes the LiveData it returns. The screen
            // closes on the first value emitted, whatever that value is.
            setOnClickListener {
                viewModel.agreeToAllButtonClick()
                    .observe(
                        this@OptionsFragment,
                    ) {
                        closeCmp()
                    }
            }
        }

        btnSaveAndExit?.apply {
            text =
                viewModel.optionsScreenTexts.saveAndExitButtonText
            setOnClickListener {
                viewModel.saveAndExitButtonClick()
                    .observe(
                        this@OptionsFragment,
                    ) {
                        closeCmp()
                    }
            }
        }
        // Both sections add a fragment without a container view to the activity's fragment
        // manager, under that fragment's TAG.
        sectionPartners?.setOnClickListener {
            activity?.let {
                val transaction = it.supportFragmentManager.beginTransaction()
                val partnersFragment = PartnersFragment()
                transaction.add(partnersFragment, PartnersFragment.TAG)
                transaction.commit()
            }
        }
        sectionLegitimateInt?.setOnClickListener {
            activity?.let {
                val transaction = it.supportFragmentManager.beginTransaction()
                val legInterestFragment = LegInterestFragment()
                transaction.add(legInterestFragment, LegInterestFragment.TAG)
                transaction.commit()
            }
        }
    }

    /**
     * Each style is applied only when it is non-null, so views keep their layout defaults
     * otherwise.
     */
    private fun setUpStyles() {
        styles?.apply {
            globalBackgroundColor?.let {
                optionsContainer?.setBackgroundColor(it)
            }
            bodyTextColor?.let {
                tvPurposesLabel?.setTextColor(it)
                tvSpecialPurposesAndFeaturesLabel?.setTextColor(it)
                tvPartnersOptions?.setTextColor(it)
                tvPartnersLabel?.setTextColor(it)
                tvLegInterestsLabel?.setTextColor(it)
                tvOptionsDescription?.setTextColor(it)
            }
            dividerColor?.let {
                // The divider colour draws a 4-pixel stroke with a 2-pixel corner radius around
                // the description, instead of colouring a separate divider view.
                tvOptionsDescription?.background = GradientDrawable().apply {
                    cornerRadius = 2f
                    setStroke(4, it)
                }
            }
            buttonTextColor?.let {
                btnAgreeToAll?.setTextColor(it)
                btnSaveAndExit?.setTextColor(it)
            }
            buttonBackgroundColor?.let {
                // A tint list recolours the button's existing background drawable without
                // replacing its shape.
                btnAgreeToAll?.backgroundTintList = ColorStateList.valueOf(it)
                btnSaveAndExit?.backgroundTintList = ColorStateList.valueOf(it)
            }
        }
    }

    /**
     * Headings use the bold font, while the description, link labels and buttons use the regular
     * font; a null font leaves the layout typeface.
     */
    private fun setUpFonts() {
        boldFont?.apply {
            tvPurposesLabel?.typeface = this
            tvSpecialPurposesAndFeaturesLabel?.typeface = this
            tvPartnersOptions?.typeface = this
        }
        regularFont?.apply {
            tvOptionsDescription?.typeface = this
            tvPartnersLabel?.typeface = this
            tvLegInterestsLabel?.typeface = this
            btnAgreeToAll?.typeface = this
            btnSaveAndExit?.typeface = this
        }
    }

    /**
     * Dismisses the privacy bottom sheet if one is registered under its tag, then finishes the
     * activity. The cast is to a nullable type, so a missing sheet is skipped, but a fragment of
     * another type under that tag would throw ClassCastException.
     */
    private fun closeCmp() {
        (activity?.supportFragmentManager?.findFragmentByTag(PrivacyBottomSheet.TAG) as BottomSheetDialogFragment?)?.dismiss()
        activity?.finish()
    }

    /**
     * Home triggers back navigation, and the result of the superclass is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Built from the list as it is now. Later changes reach the adapter only through the
     * refreshScreen observer.
     */
    private fun setUpStacksRecyclerView() {
        stacksAdapter = StacksAdapter(
            viewModel.stackInfoList,
            this,
            styles?.bodyTextColor,
            regularFont,
        )
        rvStacksList?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = stacksAdapter
        }
    }

    /**
     * Both switch lists share this fragment as their listener, so toggles from either list end in
     * onChangeStateNotify.
     */
    private fun setUpPurposesRecyclerView() {
        rvPurposesList?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SwitchAdapter(
                switchItems = viewModel.purposesAndSpecialFeaturesList,
                listener = this@OptionsFragment,
                bodyTextColor = styles?.bodyTextColor,
                toggleActiveColor = styles?.toggleActiveColor,
                toggleInactiveColor = styles?.toggleInactiveColor,
                regularFont = regularFont,
            )
        }
    }

    private fun setUpSpecialPurposesAndFeaturesRecyclerView() {
        rvSpecialFeaturesList?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SwitchAdapter(
                switchItems = viewModel.specialPurposesAndFeatures,
                listener = this@OptionsFragment,
                bodyTextColor = styles?.bodyTextColor,
                toggleActiveColor = styles?.toggleActiveColor,
                toggleInactiveColor = styles?.toggleInactiveColor,
                regularFont = regularFont,
            )
        }
    }

    /**
     * The view model maps each list to a visibility value, which hides a heading when its section
     * has nothing to show.
     */
    private fun setSectionsVisibility() {
        tvPurposesLabel?.visibility =
            viewModel.setSectionVisibility(viewModel.purposesAndSpecialFeaturesList)
        tvSpecialPurposesAndFeaturesLabel?.visibility =
            viewModel.setSectionVisibility(viewModel.specialPurposesAndFeatures)
    }

    private fun setUpPrivacyPolicyRecyclerView() {
        rvPrivacyPolicy?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PublisherCustomLinksAdapter(
                viewModel.initScreenCustomLinks,
                context,
                styles?.bodyTextColor,
                regularFont,
            )

        }
        // The divider appears only when at least one custom link exists; with an empty list it is
        // GONE and takes no space.
        privacyPolicyDivider?.visibility =
            if (viewModel.initScreenCustomLinks.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onChangeStateNotify(
        item: SwitchItemData,
    ) {
        // Each toggle is written to the TC model at once, item by item, as the user changes it.
        viewModel.updateTCModel(item)
    }

    override fun onItemClick(item: SwitchItemData) {
        activity?.let {
            // Only one legal detail dialog is shown at a time
            if (item.value is LegalContent) {
                // The tag lookup stops a second dialog from being added while one registered under
                // the same tag is still attached.
                if (it.supportFragmentManager.findFragmentByTag(LegalDetailDialog.TAG) == null) {
                    val transaction = it.supportFragmentManager.beginTransaction()
                    val dialog = LegalDetailDialog.newInstance(
                        item.value.name,
                        item.value.description,
                        item.value.illustrations,
                        viewModel.optionsScreenTexts.legalDescriptionTextLabel,
                        viewModel.optionsScreenTexts.closeLabel,
                        item.value.id,
                        item.itemType,
                    )
                    transaction.add(dialog, LegalDetailDialog.TAG)
                    transaction.commit()
                }
            }
        }
    }

    override fun onMoreInfoClick(item: StackInfo) {
        activity?.let {
            // Like the legal dialog, a StacksFragment is added for the clicked stack's id only
            // when none is already registered under its tag.
            if (it.supportFragmentManager.findFragmentByTag(StacksFragment.TAG) == null) {
                it.supportFragmentManager.beginTransaction()
                    .add(
                        StacksFragment.newInstance(item.id),
                        StacksFragment.TAG,
                    ).commit()
            }
        }
    }

    companion object {
        /**
         * The fully qualified class name is used as the fragment-manager tag for adding and
         * finding this screen.
         */
        val TAG: String = OptionsFragment::class.java.name
    }

}
