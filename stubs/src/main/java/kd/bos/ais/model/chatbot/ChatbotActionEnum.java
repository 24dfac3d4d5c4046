// Stand-in for the platform's ChatbotActionEnum: the actions a chat client can be asked to perform.
package kd.bos.ais.model.chatbot;

public enum ChatbotActionEnum {
    ShowBillForm
}
