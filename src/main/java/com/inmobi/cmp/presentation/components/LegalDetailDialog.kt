/*
 * Shows a detail dialog whose texts travel through the fragment's arguments Bundle. newInstance
 * packs them under the companion's private keys, and onViewCreated reads them back into the
 * inflated dialog_legal_detail layout. Because the texts live in the arguments and not in fields,
 * they survive the fragment being recreated.
 */
package com.inmobi.cmp.presentation.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemType

/** The name, description and illustrations of a purpose or feature, with a close button. */
internal class LegalDetailDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_legal_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws when no arguments are set. In this class only newInstance sets
        // them.
        val args = requireArguments()
        // Each lookup uses ?. so a layout without a given view leaves that text unset instead of
        // crashing. A missing key gives a null text.
        view.findViewById<TextView>(R.id.tv_legal_name)?.text = args.getString(NAME)
        view.findViewById<TextView>(R.id.tv_legal_description)?.text = args.getString(DESCRIPTION)
        view.findViewById<TextView>(R.id.tv_legal_label)?.text = args.getString(LABEL)
        // Illustrations are separated by a blank line, so the list A, B shows as A, an empty line,
        // then B. An absent list gives a null text.
        view.findViewById<TextView>(R.id.tv_legal_illustrations)?.text =
            args.getStringArrayList(ILLUSTRATIONS)?.joinToString("\n\n")
        view.findViewById<Button>(R.id.btn_close)?.apply {
            text = args.getString(CLOSE_LABEL)
            // Close only dismisses the dialog and reports nothing back.
            setOnClickListener { dismiss() }
        }
    }

    companion object {
        val TAG: String = LegalDetailDialog::class.java.name
        private const val NAME = "name"
        private const val DESCRIPTION = "description"
        private const val ILLUSTRATIONS = "illustrations"
        private const val LABEL = "label"
        private const val CLOSE_LABEL = "close_label"

        @Suppress("UNUSED_PARAMETER")
        fun newInstance(
            name: String,
            description: String,
            illustrations: List<String>,
            legalDescriptionLabel: String,
            closeLabel: String,
            id: Int,
            itemType: SwitchItemType,
        ) = LegalDetailDialog().apply {
            arguments = Bundle().apply {
                putString(NAME, name)
                putString(DESCRIPTION, description)
                // The list is copied into an ArrayList because putStringArrayList accepts only
                // that type.
                putStringArrayList(ILLUSTRATIONS, ArrayList(illustrations))
                putString(LABEL, legalDescriptionLabel)
                putString(CLOSE_LABEL, closeLabel)
            }
        }
    }
}
