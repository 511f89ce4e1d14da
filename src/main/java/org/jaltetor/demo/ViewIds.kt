/*
 * Mirrors layout view ids as properties of one object. Each property is named exactly like its
 * R.id field and holds that field's value. The object is initialized on first access, and every id
 * is read into its property at that moment. After that, lookups go through these properties and do
 * not touch R.id directly. A new view needs an entry here only if code looks it up through
 * ViewIds, and the property name must match the R.id field exactly.
 */
package org.jaltetor.demo

/**
 * The view ids that the screens, dialogs and custom views look up, each the R.id value of the view
 * of that name in their layouts.
 */
object ViewIds {
    /**
     * Entries are sorted by name, so a property can be found, or a new one placed, in order.
     */
    val address = R.id.address
    val b_bonded_devices = R.id.b_bonded_devices
    val b_cancel = R.id.b_cancel
    val b_clear_all_bonds = R.id.b_clear_all_bonds
    val b_clear_all_bonds_from_coordinator = R.id.b_clear_all_bonds_from_coordinator
    val b_close = R.id.b_close
    val b_confirm = R.id.b_confirm
    val b_logout = R.id.b_logout
    val b_network_discovery = R.id.b_network_discovery
    val b_ok = R.id.b_ok
    val b_reenumerate = R.id.b_reenumerate
    val b_rename = R.id.b_rename
    val b_unbond = R.id.b_unbond
    val b_unbond_from_coordinator = R.id.b_unbond_from_coordinator
    val bc_configuration = R.id.bc_configuration
    val binout_name = R.id.binout_name
    val cb_automated_refresh = R.id.cb_automated_refresh
    val company_web = R.id.company_web
    val et_name = R.id.et_name
    val expand_collapse_icon = R.id.expand_collapse_icon
    val expand_collapse_layout = R.id.expand_collapse_layout
    val header = R.id.header
    val image = R.id.image
    val item_dock = R.id.item_dock
    val iv_product_image = R.id.iv_product_image
    val iv_status = R.id.iv_status
    val light_name = R.id.light_name
    val ll_location = R.id.ll_location
    val ll_progress = R.id.ll_progress
    val manufacturer = R.id.manufacturer
    /**
     * name and tv_name are separate ids, and each property returns only its own R.id value.
     */
    val name = R.id.name
    val new_name = R.id.new_name
    val off = R.id.off
    val on = R.id.on
    val periphery_icon = R.id.periphery_icon
    val product = R.id.product
    val progress_message = R.id.progress_message
    val progress_title = R.id.progress_title
    val pulse = R.id.pulse
    val rl_progress = R.id.rl_progress
    val rv_devices = R.id.rv_devices
    val sb_refresh_rate = R.id.sb_refresh_rate
    val seek_bar = R.id.seek_bar
    val sensor_name = R.id.sensor_name
    val sensor_unit = R.id.sensor_unit
    val sensor_value = R.id.sensor_value
    val sms_value = R.id.sms_value
    val status_image = R.id.status_image
    val status_text = R.id.status_text
    val tv_company_name = R.id.tv_company_name
    /**
     * The mixed-case tv_dataBlock is kept as written because it must match the R.id field name
     * exactly.
     */
    val tv_dataBlock = R.id.tv_dataBlock
    val tv_description = R.id.tv_description
    val tv_empty = R.id.tv_empty
    val tv_location = R.id.tv_location
    val tv_mac = R.id.tv_mac
    val tv_max = R.id.tv_max
    val tv_min = R.id.tv_min
    val tv_name = R.id.tv_name
    val tv_product_name = R.id.tv_product_name
    val tv_question = R.id.tv_question
    val tv_refresh_rate = R.id.tv_refresh_rate
    val tv_status = R.id.tv_status
    val tv_text = R.id.tv_text
    val tv_title = R.id.tv_title
}
