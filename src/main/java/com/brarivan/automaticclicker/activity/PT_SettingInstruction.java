package com.brarivan.automaticclicker.activity;

import com.brarivan.automaticclicker.R;

/**
 * Instruction screen for the app list and the permissions auto start and the clicker need.
 */
public class PT_SettingInstruction extends PT_SingleInstruction {

    public PT_SettingInstruction() {
        super(R.string.setting_instruction_title, R.string.setting_instruction_steps);
    }
}
