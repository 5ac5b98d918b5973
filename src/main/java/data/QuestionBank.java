package data;

/**
 * 题库条目，MainApplication.items 的元素类型
 */
public class QuestionBank {
}
