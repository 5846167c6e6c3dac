/*
 * Builds and holds, through one shared static instance, an in-memory menu tree of nested
 * string-keyed HashMaps for a question screen. A "menu" node holds a title, a message and an
 * ArrayList of options under "event". An "action" node holds under "event" the node it opens, and
 * a "last_action" map holds an event name string plus tracking keys. init() builds the tree once
 * per instance from string resources and AppBase.sdkState.firstName, so renew() must be called to
 * pick up changes to either. getQuestion hands out the root menu, and getCurrentId reads the
 * public history list of visited ids.
 */
package com.evdedex.internal;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class QuestionTree {

    /**
     * Holds the whole tree under the single key "questions".
     */
    private HashMap<String, Object> data;
    /**
     * The root menu's back option, added as its last entry; its event name is "type_back_last",
     * while submenu back options use "type_back".
     */
    private HashMap<String, Object> backOption;
    /**
     * Ids of visited menus, newest last. The list starts empty and this class never adds to it, so
     * entries are pushed and popped by outside code.
     */
    public ArrayList<String> history;

    /**
     * Built eagerly when the class loads, so the AppBase instance and AppBase.sdkState must
     * already be usable the first time this class is touched.
     */
    private static QuestionTree instance = new QuestionTree();

    private QuestionTree() {
        this.init();
    }

    /**
     * Swaps in a freshly built tree with an empty history and returns it; code still holding the
     * old instance keeps the old tree.
     */
    public static QuestionTree renew() {
        QuestionTree.instance = null;
        QuestionTree.instance = new QuestionTree();

        return QuestionTree.instance;
    }

    private void init() {
        this.data = new HashMap<String, Object>();

        HashMap<String, Object> hm1 = new HashMap<String, Object>();
        hm1.put("type", "last_action"); // Last Action
        hm1.put("event", "type_back_last");

        // Back option of the root menu
        this.backOption = new HashMap<String, Object>();
        this.backOption.put("title", AppBase.getInstance().getString(R.string.back_string));
        this.backOption.put("type", "action");
        // backOption keeps a reference to hm1, so the tracking keys put into hm1 just below still
        // appear in this event map.
        this.backOption.put("event", hm1);
        this.backOption.put("color", R.color.button_back_color);
        this.backOption.put("tag", "Back");
        /** Tracking **/
        hm1.put("traking_event", "MRA_Start_MyRewards_Question");
        hm1.put("button_traking_key", "Do_a_Question");
        hm1.put("button_traking_value", "Back");

        HashMap<String, Object> hm2 = new HashMap<String, Object>();
        // Root menu node; its option list is filled below at indices 0 to 5 and stored under
        // "event" with the id "root".
        hm2.put("title", AppBase.getInstance().getString(R.string.questions_title)); // Root title
        hm2.put("message", AppBase.getInstance().getString(R.string.questions_message));
        hm2.put("type", "menu");

        ArrayList<Object> arPoint = new ArrayList<Object>();

        // Most root options share one shape: an action whose event is a submenu with a
        // personalised title, and that submenu offers a final last_action followed by a back
        // option.
        HashMap<String, Object> opt1A = new HashMap<String, Object>();
        HashMap<String, Object> opt1HR = new HashMap<String, Object>();
        opt1HR.put("type", "last_action");
        opt1HR.put("event", "type_op");
        /** Tracking **/
        opt1HR.put("traking_event", "MRA_Start_MyRewards_Your_Points");
        opt1HR.put("button_traking_key", "Check_Your_Points");
        opt1HR.put("button_traking_value", "Great_See_My_Points_Now");

        opt1A.put("title", AppBase.getInstance().getString(R.string.check_points_question)); // Option 1 title
        opt1A.put("type", "action");
        opt1A.put("event", opt1HR);

        HashMap<String, Object> opt1 = new HashMap<String, Object>();
        opt1.put("id", "question1");
        // The title is fixed when the tree is built, and concatenation turns a null firstName into
        // the text "null,".
        opt1.put("title", AppBase.sdkState.firstName + ","); // Title with the user's first name
        opt1.put("message", AppBase.getInstance().getString(R.string.check_points_message));
        opt1.put("type", "menu");
        // This second put replaces "question1", so the node's id is "one".
        opt1.put("id", "one");
        /** Tracking **/
        opt1.put("traking_event", "MRA_Start_MyRewards_Question");
        opt1.put("button_traking_key", "Do_a_Question");
        opt1.put("button_traking_value", "How_Many_Points_Do_I_Have");

        HashMap<String, Object> hmReturn = new HashMap<String, Object>();
        hmReturn.put("traking_event", "MRA_Start_MyRewards_Your_Points");
        hmReturn.put("button_traking_key", "Check_Your_Points");
        hmReturn.put("button_traking_value", "Back");

        ArrayList<HashMap<String, Object>> ar = new ArrayList<HashMap<String, Object>>();
        // Index 0 is the action and index 1 is the back option; every submenu uses this same
        // two-entry order.
        ar.add(0, opt1A);
        // createBackOption writes type and event "type_back" into hmReturn in place, so hmReturn
        // becomes the back option's event map.
        ar.add(1, this.createBackOption(hmReturn)); // Back Button Option
        opt1.put("event", ar);
        HashMap<String, Object> opt1A2 = new HashMap<String, Object>();
        opt1A2.put("title", AppBase.getInstance().getString(R.string.points_question)); // First option title
        opt1A2.put("type", "action");
        opt1A2.put("event", opt1);

        // ArrayList.add with an explicit index needs the indices added in order 0, 1, 2 and so on;
        // an index past the current size throws IndexOutOfBoundsException.
        arPoint.add(0, opt1A2);

        HashMap<String, Object> opt2A = new HashMap<String, Object>();
        HashMap<String, Object> opt2HR = new HashMap<String, Object>();
        opt2HR.put("type", "last_action");
        opt2HR.put("event", "type_my_account");
        /** Tracking **/
        opt2HR.put("traking_event", "MRA_Start_MyRewards_Account");
        opt2HR.put("button_traking_key", "Changes_to_Your_Account");
        opt2HR.put("button_traking_value", "My_Account");

        opt2A.put("title", AppBase.getInstance().getString(R.string.my_account_option)); // Option 2 title
        opt2A.put("type", "action");
        opt2A.put("event", opt2HR);

        HashMap<String, Object> opt3H = new HashMap<String, Object>();
        opt3H.put("traking_event", "MRA_Start_MyRewards_Account");
        opt3H.put("button_traking_key", "Changes_to_Your_Account");
        opt3H.put("button_traking_value", "Back");

        ArrayList<HashMap<String, Object>> ar_opt3 = new ArrayList<HashMap<String, Object>>();
        ar_opt3.add(0, opt2A);
        ar_opt3.add(1, this.createBackOption(opt3H)); // Back Button Option

        HashMap<String, Object> opt3 = new HashMap<String, Object>();
        opt3.put("title", AppBase.sdkState.firstName + ","); // Title with the user's first name
        opt3.put("message", AppBase.getInstance().getString(R.string.edit_profile_question_message));
        opt3.put("type", "menu");
        opt3.put("event", ar_opt3);
        opt3.put("id", "three");
        /** Tracking **/
        opt3.put("traking_event", "MRA_Start_MyRewards_Question");
        opt3.put("button_traking_key", "Do_a_Question");
        opt3.put("button_traking_value", "I_d_Like_To_Edit_My_Account");

        HashMap<String, Object> opt3A = new HashMap<String, Object>();
        opt3A.put("title", AppBase.getInstance().getString(R.string.edit_profile_question)); // Main menu option title
        opt3A.put("type", "action");
        opt3A.put("event", opt3);

        arPoint.add(1, opt3A);

        HashMap<String, Object> opOption = new HashMap<String, Object>();
        HashMap<String, Object> opt4HR = new HashMap<String, Object>();
        opt4HR.put("type", "last_action");
        // This submenu's action ends with the same "type_op" event and tracking values as the
        // action inside submenu "one".
        opt4HR.put("event", "type_op");
        /** Tracking **/
        opt4HR.put("traking_event", "MRA_Start_MyRewards_Your_Points");
        opt4HR.put("button_traking_key", "Check_Your_Points");
        opt4HR.put("button_traking_value", "Great_See_My_Points_Now");

        opOption.put("title", AppBase.getInstance().getString(R.string.op_button_question_4));
        opOption.put("type", "action");
        opOption.put("event", opt4HR);

        HashMap<String, Object> opRedirect = new HashMap<String, Object>();
        opRedirect.put("traking_event", "MRA_Start_MyRewards_Your_Points");
        opRedirect.put("button_traking_key", "Check_Your_Points");
        opRedirect.put("button_traking_value", "Back");

        ArrayList<HashMap<String, Object>> ar_op = new ArrayList<HashMap<String, Object>>();
        ar_op.add(0, opOption);
        ar_op.add(1, this.createBackOption(opRedirect)); // Back Button Option

        HashMap<String, Object> opt4 = new HashMap<String, Object>();
        // This title appends a comma, a space and the op_question_title1 string after the name,
        // while the other submenu titles end at the comma.
        opt4.put("title", AppBase.sdkState.firstName + ", " + AppBase.getInstance().getString(R.string.op_question_title1)); // Title with the user's first name
        opt4.put("message", AppBase.getInstance().getString(R.string.op_question_message));
        opt4.put("type", "menu");
        opt4.put("event", ar_op);
        opt4.put("id", "four");
        /** Tracking **/
        opt4.put("traking_event", "MRA_Start_MyRewards_Question");
        opt4.put("button_traking_key", "Do_a_Question");
        opt4.put("button_traking_value", "How_Can_I_Pay");

        HashMap<String, Object> opt4A = new HashMap<String, Object>();
        opt4A.put("title", AppBase.getInstance().getString(R.string.use_op_question)); // Main menu option title
        opt4A.put("type", "action");
        opt4A.put("event", opt4);

        arPoint.add(2, opt4A);
        
        HashMap<String, Object> opTutorial = new HashMap<String, Object>();
        HashMap<String, Object> opt5H = new HashMap<String, Object>();
        opt5H.put("type", "last_action");
        // The tutorial branch ends with event "type_tutorial", and its back option's tracking uses
        // the tutorial tracking event instead of the points one.
        opt5H.put("event", "type_tutorial");
        /** Tracking **/
        opt5H.put("traking_event", "MRA_Start_MyRewards_Tutorial");
        opt5H.put("button_traking_key", "Tutorial_Show");
        opt5H.put("button_traking_value", "Visit_Tutorial");

        opTutorial.put("title", AppBase.getInstance().getString(R.string.visit_tutorial_option));
        opTutorial.put("type", "action");
        opTutorial.put("event", opt5H);
        
        HashMap<String, Object> opRedirect2 = new HashMap<String, Object>();
        opRedirect2.put("traking_event", "MRA_Start_MyRewards_Tutorial");
        opRedirect2.put("button_traking_key", "Tutorial_Show");
        opRedirect2.put("button_traking_value", "Back");

        ArrayList<HashMap<String, Object>> ar_tutorial = new ArrayList<HashMap<String, Object>>();
        ar_tutorial.add(0, opTutorial);
        ar_tutorial.add(1, this.createBackOption(opRedirect2)); // Back Button Option

        HashMap<String, Object> opTutorial2 = new HashMap<String, Object>();
        opTutorial2.put("title", AppBase.sdkState.firstName + ","); // Title with the user's first name
        opTutorial2.put("message", AppBase.getInstance().getString(R.string.tutorial_question_message));
        opTutorial2.put("type", "menu");
        opTutorial2.put("event", ar_tutorial);
        opTutorial2.put("id", "five");
        /** Tracking **/
        opTutorial2.put("traking_event", "MRA_Start_MyRewards_Question");
        opTutorial2.put("button_traking_key", "Do_a_Question");
        opTutorial2.put("button_traking_value", "Take_Me_To_The_Tutorial");

        HashMap<String, Object> optQUestion = new HashMap<String, Object>();
        optQUestion.put("title", AppBase.getInstance().getString(R.string.tutorial_question)); // Main menu option title
        optQUestion.put("type", "action");
        optQUestion.put("event", opTutorial2);

        arPoint.add(3, optQUestion);

        HashMap<String, Object> opTalk = new HashMap<String, Object>();
        HashMap<String, Object> opt5H1 = new HashMap<String, Object>();
        opt5H1.put("type", "last_action");
        opt5H1.put("event", "type_chat");
        /** Tracking **/
        opt5H1.put("traking_event", "MRA_Start_MyRewards_Question");
        opt5H1.put("button_traking_key", "Do_a_Question");
        opt5H1.put("button_traking_value", "I_d_Like_To_Speak_With_Someone_Else");

        opTalk.put("title", AppBase.getInstance().getString(R.string.talk_question)); // Option 5 title
        opTalk.put("type", "action");
        // Unlike the other root options, this event is the last_action map itself and not a
        // submenu, so no back option sits under it.
        opTalk.put("event", opt5H1);

        arPoint.add(4, opTalk);

        // The shared backOption goes last at index 5, giving the root six options.
        arPoint.add(5, this.backOption); // Back option of the root menu
        hm2.put("event", arPoint);
        hm2.put("id", "root");

        this.data.put("questions", hm2);

        this.history = new ArrayList<String>(); // For history keeping
    }

    /**
     * Whatever id is given, the result is the root "questions" map itself, not a copy, so a caller
     * that changes it changes the shared tree. The cast is unchecked because data stores values as
     * Object.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getQuestion(String id) {
        HashMap<String, Object> questions = (HashMap<String, Object>) this.data.get("questions");
        // Keys missing from the questions map are resolved recursively and merged into it
        if (KeyboardUtils.isNotEmpty(id)) {
            Object[] collquestions = questions.keySet().toArray();
            for (Object colquestion : collquestions) {
                if (questions.containsKey(colquestion.toString())) {
                    questions.get(colquestion.toString());
                } else {
                    questions.putAll(this.getQuestion(colquestion.toString()));
                }
            }
        } else if (questions.containsKey(id)) {
            Object[] collqusestions = questions.keySet().toArray();
            for (Object colquestion : collqusestions) {
                if (questions.containsKey(colquestion.toString())) {
                    questions.get(colquestion.toString());
                } else {
                    questions.putAll(this.getQuestion(colquestion.toString()));
                }
            }
        }
        return questions;
    }

    /**
     * Reads the newest history entry without removing it; with a null or empty history it returns
     * "root", the id of the root menu.
     */
    public String getCurrentId() {
        String id = "root";
        if (this.history != null && this.history.size() > 0) {
            id = this.history.get(this.history.size() - 1);
        }
        return id;
    }

    /**
     * Method to create the back button options.
     *
     * @param hmReturn Variable of the back options map
     */
    private static HashMap<String, Object> createBackOption(HashMap<String, Object> hmReturn) {
        // Changes the caller's map: it gains type "last_action" and event "type_back" beside its
        // tracking keys. It is then wrapped as the event of a new Back action that carries the
        // back label, the back button color and the tag "Back".
        hmReturn.put("type", "last_action");
        hmReturn.put("event", "type_back");

        HashMap<String, Object> hmBack = new HashMap<String, Object>();
        hmBack.put("title", AppBase.getInstance().getString(R.string.back_string)); // Back label
        hmBack.put("type", "action");
        hmBack.put("event", hmReturn);
        hmBack.put("color", R.color.button_back_color);
        hmBack.put("tag", "Back");
        return hmBack;
    }
}
