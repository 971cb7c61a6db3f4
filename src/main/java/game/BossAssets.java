/*
 * Turns a boss type id into the list of resource paths that boss needs. bossAssetNames holds a
 * fixed name table for ids 0 to 12 and builds a new array on each call. resolveAssets then
 * rewrites every entry of that array in place: names ending in ".atk" get the role directory in
 * front, and all others get the given app prefix. An id outside 0 to 12 gives null instead of an
 * array, so callers must check for it.
 */
package game;

abstract class BossAssets {

    /**
     * Returns the full paths in table order, or null for an unknown id. For type 0 with role "r"
     * and prefix "p", "/boss0_in.uif" becomes "p/boss0_in.uif" and "/boss0_atk1_1.atk" becomes
     * "/r/boss0_atk1_1.atk".
     */
    static String[] resolveAssets(int bossTypeId, String appPrefix, String role){

        // Each call gets a freshly built array, so the in-place rewrite below cannot leak into the
        // result of a later call.
        String[] names = bossAssetNames(bossTypeId, role);

        // Unknown ids come back as null, not as an empty array; without this check, reading
        // names.length below would throw a NullPointerException.
        if(names == null){

            return null;

        }

        for(int i = 0; i < names.length; i++){

            // Only the extension picks the prefix. Every table entry already begins with "/", so
            // both branches just put a directory in front.
            if(names[i].endsWith(".atk")){
                // A null role is joined as the text "null", because string concatenation does not
                // check it.
                names[i] = "/" + role + names[i];
            }else{
                // Every other entry, including each ".uif" name, goes under appPrefix exactly as
                // given, with no separator added.
                names[i] = appPrefix + names[i];
            }
        }

        return names;
    }


    /**
     * The order within each array is the order resolveAssets returns, so inserting or moving an
     * entry shifts the index of every later one. Sizes differ by type, from 11 entries for type 8
     * up to 30 for type 6.
     */
    private static String[] bossAssetNames(int bossTypeId, String role){

        switch(bossTypeId){
        case 0:	return new String[]{	"/boss0_in.uif", "/boss0_attack1.uif", "/boss0_attack2.uif", "/boss0_attack3.uif", "/boss0_attack4.uif", "/boss0_transform0.uif", "/boss0_transform0_back.uif", "/boss0_transform1.uif", "/boss0_transform1_back.uif", "/boss0_atk1_1.atk", "/boss0_atk2_1.atk", "/boss0_atk3_1.atk", "/boss0_atk4_1.atk", "/expboss0.uif"};
        case 1:	return new String[]{	"/boss1_1_body.uif", "/boss1_2_body.uif", "/boss1_1_sidegun.uif", "/boss1_1_sidegun_transform.uif", "/boss1_2_sidegun.uif", "/boss1_1_cannon.uif", "/boss1_1_cannon_transform.uif", "/boss1_2_cannon.uif", "/boss1_0_boss.uif", "/boss1_atk1_1.atk", "/boss1_atk2_1.atk", "/expboss1.uif"};
        case 2:
            return new String[]{	"/boss2_in.uif", "/boss2_attack1.uif", "/boss2_attack2.uif", "/boss2_attack3.uif", "/boss2_attack4.uif", "/boss2_attack5.uif", "/boss2_transform0.uif", "/boss2_transform0_back.uif", "/boss2_transform1.uif", "/boss2_transform1_back.uif", "/boss2_transform2.uif", "/boss2_atk1_1.atk", "/boss2_atk2_1.atk", "/boss2_atk3_1.atk", "/boss2_atk4_1.atk", "/boss2_atk5_1.atk", "/expboss2.uif"};
        case 3:
            return new String[]{	"/boss3_in.uif", "/boss3_attack1.uif", "/boss3_attack2.uif", "/boss3_attack3.uif", "/boss3_attack4.uif", "/boss3_transform0.uif", "/boss3_transform0_back.uif", "/boss3_transform1.uif", "/boss3_transform1_back.uif", "/boss3_atk1_1.atk", "/boss3_atk2_1.atk", "/boss3_atk3_1.atk", "/boss3_atk4_1.atk", "/boss3_atk1_2.atk", "/expboss3.uif"};
        case 4:
            return new String[]{	"/boss4_child_in.uif", "/boss4_mother_in1.uif", "/boss4_child_attack1.uif", "/boss4_child_attack2.uif", "/boss4_mother_in2.uif", "/boss4_mother_attack1.uif", "/boss4_mother_attack2.uif", "/boss4_mother_in3.uif", "/boss4_mother_left.uif", "/boss4_mother_right.uif", "/boss4_mother_attack3.uif", "/boss4_mother_attack4.uif", "/boss4_mother_attack5.uif", "/boss4_catk1_1.atk", "/boss4_catk2_1.atk", "/boss4_atk1_1.atk", "/boss4_atk2_1.atk", "/boss4_atk3_1a.atk", "/boss4_atk4_1.atk", "/boss4_atk5_1.atk", "/boss4_atk3_1b.atk", "/boss4_atk3_2.atk", "/expboss4_3456.uif", "/expboss4_3457.uif", "/expboss4_3458.uif", "/expboss4_3459.uif"};
        case 5:
            return new String[]{	"/boss5_attack1.uif", "/boss5_attack2.uif", "/boss5_attack3.uif", "/boss5_attack4.uif", "/boss5_in.uif", "/boss5_shell_out.uif", "/boss5_transform0.uif", "/boss5_wing.uif", "/boss5_atk1_1.atk", "/boss5_atk2_1.atk", "/boss5_atk3_1.atk", "/boss5_atk4_1.atk", "/boss5_atk2_2.atk", "/boss5_atk3_2.atk", "/expboss5_3520.uif", "/expboss5_3521.uif"};
        case 6:
            return new String[]{	"/boss6_1_in.uif", "/boss6_1_attack.uif", "/boss6_2_in.uif", "/boss6_2_out.uif", "/boss6_3_attack.uif", "/boss6_4_out_transform.uif", "/boss6_5_attack.uif", "/boss6_6_in.uif", "/boss6_6_out.uif", "/boss6_7_transform.uif", "/boss6_7_shell_in.uif", "/boss6_8.uif", "/boss6_9.uif", "/boss6_9_eye.uif", "/boss6_9b_attack.uif", "/boss6_9c_attack.uif", "/boss6_9d_attack.uif", "/boss6_9e_attack.uif", "/boss6_atk1_1.atk", "/boss6_atk3_1.atk", "/boss6_atk5_1.atk", "/boss6_atk9_1.atk", "/boss6_atk9_2.atk", "/boss6_atk9_3.atk", "/boss6_atk9_4.atk", "/boss6_atk5_2.atk", "/expboss6_4out.uif", "/expboss6_3584.uif", "/expboss6_3585.uif", "/expboss6_3586.uif"};
        case 7:
            // From type 7 on, the ".atk" names embed role too. After resolveAssets, role "r"
            // yields "/r/boss7_atk1_r.atk", so role appears in both the directory and the file
            // name.
            return new String[]{	"/boss7_in_1.uif", "/boss7_1_attack1.uif", "/boss7_3_attack2.uif", "/boss7_5_attack3.uif", "/boss7_2_transform.uif", "/boss7_2_transform_back.uif", "/boss7_4_transform2.uif", "/boss7_4_transform2_back.uif", "/boss7_in_2.uif", "/boss7_atk1_" + role + ".atk", "/boss7_atk2_" + role + ".atk", "/boss7_atk3_" + role + ".atk", "/expboss7.uif"};
        case 8:
            return new String[]{	"/boss8_0_in.uif", "/boss8_1_attack1.uif", "/boss8_3_attack2.uif", "/boss8_5_attack3.uif", "/boss8_1_transform1.uif", "/boss8_2_transform2.uif", "/boss8_atk1_" + role + ".atk", "/boss8_atk2_" + role + ".atk", "/boss8_atk3_" + role + ".atk", "/expboss8.uif", "/expboss8_3713.uif"};
        case 9:
            return new String[]{	"/boss9_0_in.uif", "/boss9_1_attack1.uif", "/boss9_3_attack2.uif", "/boss9_5_attack3.uif", "/boss9_2_transform1.uif", "/boss9_2_transform1_back.uif", "/boss9_4_transform2.uif", "/boss9_4_transform2_back.uif", "/boss9_atk1_" + role + ".atk", "/boss9_atk2_" + role + ".atk", "/boss9_atk3_" + role + ".atk", "/expboss9.uif"};
        case 10:
            // Types 10, 11 and 12 end with an entry that also appears in the lists of types 7, 8
            // and 9 respectively, so those files are shared rather than numbered by their own id.
            return new String[]{	"/boss10_0_in.uif", "/boss10_1_attack1.uif", "/boss10_3_attack.uif", "/boss10_5_attack2.uif", "/boss10_2_change1.uif", "/boss10_2_change1_back.uif", "/boss10_4_change2.uif", "/boss10_4_change2_back.uif", "/boss10_atk1_" + role + ".atk", "/boss10_atk2_" + role + ".atk", "/boss10_atk3_" + role + ".atk", "/expboss7.uif"};
        case 11:
            return new String[]{	"/boss11_0_in.uif", "/boss11_1_attack.uif", "/boss11_3_attack2.uif", "/boss11_5_attack3.uif", "/boss11_2_change.uif", "/boss11_2_change_back.uif", "/boss11_4_change.uif", "/boss11_4_change_back.uif", "/boss11_atk1_" + role + ".atk", "/boss11_atk2_" + role + ".atk", "/boss11_atk3_" + role + ".atk", "/expboss8.uif"};
        case 12:
            return new String[]{	"/boss12_0_in.uif", "/boss12_1_attack.uif", "/boss12_3_attack.uif", "/boss12_5_attack.uif", "/boss12_2_transtrom1.uif", "/boss12_2_transtrom1_back.uif", "/boss12_4_transform2.uif", "/boss12_4_transform2_left.uif", "/boss12_4_transform2_right.uif", "/boss12_atk1_" + role + ".atk", "/boss12_atk2_" + role + ".atk", "/boss12_atk3_" + role + ".atk", "/expboss9.uif"};
        }
        // Any id without a case, including negative ids, falls out of the switch to this null.
        return null;
    }


}
