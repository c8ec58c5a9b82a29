<script type="text/javascript">
function openAttachment(path) {
    ScriptToAndroid.openAttachment(path);
}
function saveAttachment(path) {
    ScriptToAndroid.saveAttachment(path);
}
function togglePopup(id, event) {
    var popup = document.getElementById(id);
    popup.style.display = popup.style.display == 'block' ? 'none' : 'block';
    event.stopPropagation();
}
</script>
